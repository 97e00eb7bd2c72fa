package com.zentania.sdk;

final class ZentaniaUtils {

	private ZentaniaUtils() {
	}

	/** True when the text's first strong directional character is right-to-left. */
	static boolean isRightToLeft(String text) {
		for (int i = 0; i < text.length(); i++) {
			switch (Character.getDirectionality(text.charAt(i))) {
				case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
				case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
					return true;
				case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
					return false;
			}
		}
		return false;
	}
}
