package com.zentania.sdk;

/**
 * Filter list represents the list of application packages that is later used for maintaining context between mini-application and applications.
 * Two filtering algorithms are supported: black-list or white-list.
 * <br/>
 * A black-list includes applications that are known not to require the mini-application, and which means the mini-application should be shown on any application that is not on the list.
 * If a match is found between the current application and an item on the black list, the mini-application is not shown.
 * <br/> 
 * A white-list filter works backwards, only showing the mini-application when the current application is on the white-list.
 * If a match is found between the current application and an item on the white list, the mini-application is shown.
 * 
 */
public abstract class ZentaniaApplicationFilterList extends ApplicationFilterList {	

	private static final long serialVersionUID = -5260823084594555785L;

	/**
	 * Adds an application package name to the list.
	 */
	@Override
	public void addFilter(String applicationPackageName) {
		super.addFilter(applicationPackageName);
	}
	
	/**
	 * Black list filter showing the mini-application when the current 
	 * application is not on the black list.
	 * If a match is found between the current application and an item on the black list, the mini-application is hidden.
	 */
	public final static class BlackList extends ZentaniaApplicationFilterList {

		private static final long serialVersionUID = -2613432491030398893L;

		public BlackList() {
			listType = FilterListType.TYPE_BLACK_LIST;
		}	
	}

	/**
	 * White list filter showing the mini-application only when the current 
	 * application is on the white list.
	 * If a match is found between the current application and an item on the white list, the mini-application is shown.
	 */
	public final static class WhiteList extends ZentaniaApplicationFilterList {

		private static final long serialVersionUID = -2613432491030398893L;

		public WhiteList() {
			listType = FilterListType.TYPE_WHITE_LIST;
		}
	}
	
	public static final String CONTEXTUAL_HOME_SCREEN = "Home Activity";
	public static final String CONTEXTUAL_BROWSER = "Browser Application";
	public static final String CONTEXTUAL_MY_APPLICATION = "My Application";
}
