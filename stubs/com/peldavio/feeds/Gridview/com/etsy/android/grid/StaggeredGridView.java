// Stand-in for the project's copy of Etsy's StaggeredGridView (com.etsy.android.grid, no jar served):
// a platform GridView whose columns come from android:numColumns; adapter, listeners and scrolling are GridView's.
package com.peldavio.feeds.Gridview.com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StaggeredGridView extends GridView {

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
