// Stand-in for the project's copy of a floating action button library (com.melnykov.fab, no jar served):
// a platform Button that slides out of sight while the attached list scrolls down and back when it scrolls up.
package com.peldavio.feeds.FloatingButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Button;

public class FloatingActionButton extends Button {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachToListView(AbsListView list) {
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int last;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (first != last) {
					animate().translationY(first > last ? getHeight() * 2 : 0);
					last = first;
				}
			}
		});
	}
}
