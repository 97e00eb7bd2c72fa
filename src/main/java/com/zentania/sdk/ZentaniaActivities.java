/*
 * Holds empty abstract base activities, each giving a Zentania activity type a short nested name,
 * so an app declares something like ZentaniaActivities.ListActivity as its superclass.
 */
package com.zentania.sdk;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * Base activities for use with Zentania.
 * To use zentania features extend one of the below classes in your application Activities.
 *
 */
public class ZentaniaActivities {
	/**
	 * The outer class only groups the nested types and cannot be instantiated.
	 */
	private ZentaniaActivities(){
	}
	
	public abstract static class Activity extends ZentaniaActivity{
		
	}
	
	public abstract static class ListActivity extends ZentaniaListActivity{
		
	}
	
	public abstract static class ExpandableListActivity extends ZentaniaExpandableListActivity{
		
	}
	
	public abstract static class FragmentActivity extends ZentaniaFragmentActivity{
		
	}
	
	public abstract static class TabActivity extends ZentaniaTabActivity{
		
	}
	
	public abstract static class ActionBarActivity extends ZentaniaActionBarActivity{
		
	}
	
	public abstract static class ActivityGroup extends ZentaniaActivityGroup{
		
	}
	
	/**
	 * TargetApi only tells lint this base needs the Gingerbread level, and it adds no runtime
	 * check.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public abstract static class NativeActivity extends ZentaniaNativeActivity{
		
	}
	
	/**
	 * Groups the Sherlock variants of the same bases, and its private constructor keeps it a
	 * holder only.
	 */
	public abstract static class Sherlock{
		
		private Sherlock(){
			
		}
		
		public abstract static class SherlockActivity extends ZentaniaSherlockActivity{
			
		}
		
		public abstract static class SherlockFragmentActivity extends ZentaniaSherlockFragmentActivity{
			
		}
		
		public abstract static class SherlockExpandableListActivity extends ZentaniaSherlockExpandableListActivity{
			
		}
		
		public abstract static class SherlockListActivity extends ZentaniaSherlockListActivity{
			
		}
		
	}
	

}
