package com.zentania.sdk;

import android.annotation.TargetApi;

/**
 * Base activities for use with Zentania.
 * To use zentania features extend one of the below classes in your application Activities.
 *
 */
public class ZentaniaActivities {
	private ZentaniaActivities(){
	}
	
	public abstract static class Activity extends aq{
		
	}
	
	public abstract static class ListActivity extends bc{
		
	}
	
	public abstract static class ExpandableListActivity extends ay{
		
	}
	
	public abstract static class FragmentActivity extends az{
		
	}
	
	public abstract static class TabActivity extends br{
		
	}
	
	public abstract static class ActionBarActivity extends ap{
		
	}
	
	public abstract static class ActivityGroup extends ar{
		
	}
	
	@TargetApi(9)
	public abstract static class NativeActivity extends bj{
		
	}
	
	public abstract static class Sherlock{
		
		private Sherlock(){
			
		}
		
		public abstract static class SherlockActivity extends bm{
			
		}
		
		public abstract static class SherlockFragmentActivity extends bo{
			
		}
		
		public abstract static class SherlockExpandableListActivity extends bn{
			
		}
		
		public abstract static class SherlockListActivity extends bp{
			
		}
		
	}
	

}
