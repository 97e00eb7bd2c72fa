package com.peldavio.feeds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldavio.feeds.FloatingButton.FloatingActionButton;
import com.peldavio.feeds.Gridview.com.etsy.android.grid.StaggeredGridView;
import com.peldavio.feeds.Gson_models.TopStories;
import com.peldavio.feeds.Gson_models.results;
import com.peldavio.feeds.ObservablescrollView.ObservableScrollView;
import com.peldavio.feeds.ObservablescrollView.ObservableScrollViewCallbacks;
import com.peldavio.feeds.ObservablescrollView.PreferencesManager;
import com.peldavio.feeds.ObservablescrollView.ScrollState;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DashBoard extends FragmentActivity implements FragmentManager.OnBackStackChangedListener{

	static Context mContext;
	private static ImageLoader imgloader;
	public static FragmentManager manager;
	private static PreferencesManager mPreferencesManager;
	private static ObservableScrollView mScrollView;
	private static ImageView mImageView;
	private static StaggeredGridView grid;
	private static AlertDialog intervalDialog;
	private static int width, height;

	public static final String ARG_FRAG_TYPE_NUMBER = "frag_number";
	static TopStories topstories = new TopStories();
	static ArrayList<results> myGridList = new ArrayList<results>();
	static ArrayList<String> myGridListMedia = new ArrayList<String>();
	private static String WEBSITE_URL = "WEB_URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash_board);
		mContext = this;
		//Configure the Imageloader library
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).build();

		imgloader = ImageLoader.getInstance();
		imgloader.init(config);

		mPreferencesManager = PreferencesManager.instance(mContext);
		manager = getSupportFragmentManager();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
		.getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        
		if (!mPreferencesManager.getIsNotFirstTime()) {
			// First launch: show the introduction slides
			manager.beginTransaction()
					.add(R.id.container, new SplashFragment()).commit();
			
			manager.addOnBackStackChangedListener(this);

		} else {
			makeApiCalls();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mContext == null) {
			mContext = this;
		}
		if (mPreferencesManager == null) {
			mPreferencesManager = PreferencesManager.instance(mContext);
			manager = getSupportFragmentManager();
		}

		if (imgloader == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					mContext).build();
			imgloader = ImageLoader.getInstance();
			imgloader.init(config);
		}
	}
	
	//API calls--Topstories
	public static void makeApiCalls() {

		Feedutils.showProgressDialog(mContext, "non cancellable");

		AsyncHttpClient apicalls = new AsyncHttpClient();
		final Gson gson = new Gson();

		RequestParams requestParams = new RequestParams();

		requestParams.put("api-key", "YOUR_API_KEY");
		if (Feedutils.checkNetworkConnection(mContext)) {
			apicalls.get(mPreferencesManager.getDefaultSharedPreferences().getString(PreferencesManager.TOP_STORIES_URL, "http://api.nytimes.com/svc/topstories/v1/home.json"), requestParams,
					new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable error) {
							Feedutils.debugPrint("API 1 FAIL");
							Feedutils.debugPrint(error.getMessage());
							loadFragment(false);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {

							topstories = gson.fromJson(response,
									TopStories.class);
							
							myGridList.clear();
							myGridListMedia.clear();
							//Parsing JSON Array manually to create multimedia list
							JSONObject tmp = null;
							try {
								JSONArray results = new JSONObject(response)
										.getJSONArray("results");
								 for (int i = 0; i < results.length(); i++) {
									 tmp = results.getJSONObject(i);
									 if(tmp.get("multimedia") instanceof JSONArray)
									 {
										 JSONArray media = tmp.getJSONArray("multimedia");
										 JSONObject img = media.getJSONObject(0);
                                         myGridListMedia.add(img.getString("url"));
									 }
									 else{
                                         myGridListMedia.add("");
                                     }

									}
								
							} catch (JSONException e) {

								Feedutils.debugPrint("Exception in parsing JSON Manually 1:"
										+ e);
							}

                            myGridList.addAll(topstories.results);
                            loadFragment(true);
						}
					});
		} else {
			loadFragment(false);
		}

	}

	public static void loadFragment(boolean result) {
		if (mPreferencesManager.getIsNotFirstTime()) {
			Bundle args = new Bundle();
			args.putBoolean(GridFragment.RESULT_VALUE, result);
			Feedutils.hideProgressDialog();
			Fragment grid = new GridFragment();
			grid.setArguments(args);
			manager.beginTransaction().replace(R.id.container, grid)
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dash_board, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			Feedutils.debugToast(mContext, "Home button is clicked", Toast.LENGTH_SHORT);
			if(manager.getBackStackEntryCount()==0)
			{
			if(grid!=null)
			{
				grid.smoothScrollToPosition(grid.getHeight());
			}else
			{
				Feedutils.debugToast(mContext, "Grid is null", Toast.LENGTH_SHORT);
				
			}
			
			Feedutils.debugToast(mContext, "Nothing to pop", Toast.LENGTH_SHORT);
			consumed=true;
			}else
			{
				manager.popBackStack();
				consumed=true;
			}
			break;
		case R.id.floating_service:
			manager.beginTransaction()
					.replace(R.id.container, new SplashFragment())
					.addToBackStack("SPLASHFRAG").commit();
			manager.addOnBackStackChangedListener((DashBoard) mContext);

			consumed = true;
			break;
		case R.id.share:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out the app called Summarize at: https://play.google.com/store/apps/details?id=com.example.feeds");
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			Feedutils.debugToast(mContext, "Share button", Toast.LENGTH_SHORT);
			consumed = true;
			break;
		case R.id.rate:
			Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
		   startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		   startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
		}
			Feedutils.debugToast(mContext, "Rate button", Toast.LENGTH_SHORT);
			consumed = true;
			break;
		}
		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& manager.getBackStackEntryCount() == 0) {
			finish();

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			manager.popBackStack();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}


	public static class SplashFragment extends Fragment {

		private ViewPager mViewPager;
		private CirclePageIndicator mCircularPager;
		private int NUM_PAGES = 3;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.feeds_spalsh_view,
					container, false);

			mViewPager = rootView.findViewById(R.id.pager);
			mCircularPager = rootView
					.findViewById(R.id.indicator);
			//Scale the indicator radius to the screen width
			 mCircularPager.setRadius(width/35);
			mCircularPager.setFillColor(getResources().getColor(
					R.color.primary_button_color));
			mCircularPager.setStrokeColor(getResources().getColor(
					R.color.primary_button_color));
			mViewPager.setAdapter(new ScreenSlidePagerAdapter(manager));
			mCircularPager.setViewPager(mViewPager);

			return rootView;

		}

		private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
			public ScreenSlidePagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				Bundle args = new Bundle();
				Feedutils.debugPrint(position);
				args.putInt(ARG_FRAG_TYPE_NUMBER, position);
				SplashSlide splashFragment = new SplashSlide();
				splashFragment.setArguments(args);
				return splashFragment;
			}

			@Override
			public int getCount() {
				return NUM_PAGES;
			}
		}

	}

	public static class SplashSlide extends Fragment {

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ViewGroup rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_screen_slide_page, container, false);

			ImageView img = rootView.findViewById(R.id.SplashImg);
			final Button explore = rootView.findViewById(R.id.explore);
			TextView txt = rootView.findViewById(R.id.SplashText);
			switch (getArguments().getInt(ARG_FRAG_TYPE_NUMBER)) {

			case 0:
				imgloader.displayImage("drawable://" + R.drawable.hand, img);
				txt.setText(R.string.Screen1);


				break;
			case 1:
				imgloader.displayImage("drawable://" + R.drawable.hands, img);

				txt.setText(R.string.Screen2);
				break;
			case 2:
				imgloader.displayImage("drawable://" + R.drawable.summ, img);
				explore.setVisibility(View.VISIBLE);
				txt.setText(R.string.Screen3);
				explore.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						
						if (!mPreferencesManager.getIsNotFirstTime()) {
							manager.popBackStack();
							mPreferencesManager.setIsNotFirstTime(true);
							makeApiCalls();
						}
						else{
							explore.setVisibility(View.INVISIBLE);
						}

					}
				});
				break;

			}
			return rootView;
		}

	}

	public static class GridFragment extends Fragment {

		private static String FRAGMENT_WEB = "WEBFRAG";
		public static String RESULT_VALUE = "value";
		
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_dash_board,
					container, false);

			if (getArguments().getBoolean(RESULT_VALUE)) {
				rootView.findViewById(R.id.error_txt1).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.error_txt2).setVisibility(View.INVISIBLE);
				grid = rootView.findViewById(R.id.gridView);
			
				//The floating Action button.
				final FloatingActionButton primary_button = rootView.findViewById(R.id.fab);
				primary_button.attachToListView(grid);		
primary_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Feedutils.debugToast(mContext,"Plus is clicked",Toast.LENGTH_SHORT);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Select The Time Interval for Reading");
				final String[] intervals = { "2 min", "5 min", "10 min" };

				builder.setSingleChoiceItems(intervals, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Feedutils.debugToast(mContext,"You Selected " + intervals[which], Toast.LENGTH_SHORT);
								Toast.makeText(mContext,"All Summary will be " + intervals[which] + " long",Toast.LENGTH_SHORT).show();
								
								
								SharedPreferences timeinterval = mContext.getSharedPreferences("timeinterval",mContext.MODE_PRIVATE);

								SharedPreferences.Editor  editor= timeinterval.edit();
								editor.putString("interval", intervals[which]);
								
								editor.commit();

								intervalDialog.dismiss();

							}

						});
				intervalDialog = builder.create();

				intervalDialog.show();
			}
		});
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {						
						Bundle arg = new Bundle();
				        arg.putString(WEBSITE_URL, myGridList.get(position).url);
				        final WebFragment webfrag = new WebFragment();
				        webfrag.setArguments(arg);
				        getFragmentManager().beginTransaction()
                        .replace(R.id.container, webfrag).addToBackStack(FRAGMENT_WEB).commit();
				         getFragmentManager().addOnBackStackChangedListener((DashBoard)getActivity());        
					}
				});
				//Scroll Listener: hides the action bar when scrolling down, shows it when scrolling up
				grid.setOnScrollListener(new AbsListView.OnScrollListener()
		        {
		            private Activity current_activity = getActivity();
		            private int mLastFirstVisibleItem;

		            @Override
		            public void onScrollStateChanged(AbsListView view, int scrollState)
		            {
		                if(view.getId() == grid.getId())
		                {
		                    final int currentFirstVisibleItem = grid.getFirstVisiblePosition();

		                    if(currentFirstVisibleItem > mLastFirstVisibleItem)
		                    {
		                        current_activity.getActionBar().hide();
		                    }
		                    else if(currentFirstVisibleItem < mLastFirstVisibleItem)
		                    {
		                        current_activity.getActionBar().show();
		                    }

		                    mLastFirstVisibleItem = currentFirstVisibleItem;
		                }
		            }

		            @Override
		            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		            {
		                
		            }
		        });
		      //Data Adapter
				grid.setAdapter(new MyGridAdapter(mContext));
			}
			else{
				rootView.findViewById(R.id.gridView).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.fab).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.error_txt1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.error_txt2).setVisibility(View.VISIBLE);
			}
			return rootView;

		}

	}
	public static class MyGridAdapter extends BaseAdapter {
		Context c;

		public MyGridAdapter(Context c) {
			this.c = c;
			Feedutils.debugPrint(myGridList.size());
			Feedutils.debugPrint(myGridListMedia.size());
		}

		@Override
		public int getCount() {
			return myGridList.size();
		}

		@Override
		public Object getItem(int position) {
			return myGridList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private static long getDateDiff(Date date1, Date date2) {
		    long diffInMillies = date2.getTime() - date1.getTime();
		    return TimeUnit.HOURS.convert(diffInMillies, TimeUnit.MILLISECONDS);
		}  

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) c
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.grid_item, parent,
						false);
				holder = new GridHolder();
				holder.headlines = convertView
						.findViewById(R.id.headlines);
				holder.news_image = convertView
						.findViewById(R.id.news_image);
				holder.posted = convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			
				//for Date
				results r = myGridList.get(position);
			
				SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			try {
				Date date = inputFormat.parse(r.created);
				SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss",Locale.US);
				String outputText = outputFormat.format(date);
				
				Date mCurrentDate = new Date();//Getting the current date
				int d = 0;
				String t = null;
				int hours = (int)getDateDiff(date,mCurrentDate);
				
				if(hours<24){
				 t = hours + " hour ago";
				}
				else{
					d = hours/24;
					if(d<=1){
						t = d + " Day Ago" ;
					}else{
						t = d + " Days Ago" ;

					}
				}
				holder.posted.setText(""+t);
			} catch (Exception e) { 
				Feedutils.debugPrint("Date parsing exception occurred" + e);
				e.printStackTrace();
			} 
		
				String url = myGridListMedia.get(position);
				if(!TextUtils.isEmpty(r.title)){
				holder.headlines.setText(r.title);
				}
				
				else if(!TextUtils.isEmpty(r.headline)){holder.headlines.setText(r.headline);}
				if(!TextUtils.isEmpty(url)){
				holder.news_image.setVisibility(View.VISIBLE);
				imgloader.displayImage(myGridListMedia.get(position), holder.news_image);
			    
				}
				else{holder.news_image.setVisibility(View.GONE);}
			

			return convertView;
		}
		private class GridHolder {
			ImageView news_image;
			TextView headlines, posted;

		}
	
	}

	public static class WebFragment extends Fragment implements ObservableScrollViewCallbacks
	{
		private static String WEB_URL;
		private static View rootView;
		FeedSummarizer feed ;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			 rootView = inflater.inflate(R.layout.feeds_detail_view,
					container, false);
			 WEB_URL = getArguments().getString(WEBSITE_URL);
				            feed =new FeedSummarizer();
				            feed.execute(WEB_URL);
			     Feedutils.showProgressDialog(mContext, "non cancellable");
			
			mImageView = rootView.findViewById(R.id.detailview);
			 mScrollView = rootView.findViewById(R.id.scroll);
			    mScrollView.setScrollViewCallbacks(this);
			while(true){if(feed.getStatus()==AsyncTask.Status.RUNNING){
				break;}}
			return rootView;
		}
		
		public static void showSummary(StringBuilder summary,String ImageUrl){
			Feedutils.hideProgressDialog();
			
			if(summary!=null)
			{
				TextView txt = rootView.findViewById(R.id.details);
				txt.setText(summary.toString());
				rootView.findViewById(R.id.error_txt1).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.error_txt2).setVisibility(View.INVISIBLE);
	        	TextView detail = rootView.findViewById(R.id.details_link);
	        	detail.setText("\nClick on the link to read full article:"+"\n"+WEB_URL);
				imgloader.displayImage(ImageUrl, mImageView);
			}
			else{
				rootView.findViewById(R.id.details).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.detailview).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.error_txt1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.error_txt2).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScrollChanged(int scrollY, boolean firstScroll,
				boolean dragging) {
			ViewHelper.setTranslationY(mImageView, scrollY / 2);
		}

		@Override
		public void onDownMotionEvent() {
			Feedutils.debugToast(mContext,"On Down movement",Toast.LENGTH_SHORT);
	
		}

		@Override
		public void onUpOrCancelMotionEvent(ScrollState scrollState) {
			Feedutils.debugToast(mContext,"On up movement",Toast.LENGTH_SHORT);

			
		}

	
	}
	
	//Async Task for extracting and summarizing the content of a given web page
	
	private static class FeedSummarizer extends AsyncTask<String, Void, Boolean> {

        StringBuilder para=new StringBuilder();
        String imageUrl;

        @Override
        protected Boolean doInBackground(String... params) {
        	 try {   	 
 	    	    // Connect to the web site
 	    	     Document document = Jsoup.connect(params[0]).get();
 	    	    // Collect the images on the page
 	    	     Elements images = document.select("img");
 	    	     Feedutils.debugPrint("SIZE OF IMG:"+images.size());

 	    	     if(!images.isEmpty()){
 	    	     Feedutils.debugPrint("IMG:"+images.get(0).attr("src"));
 	    	     }
 	    	     Calendar now = Calendar.getInstance();
 	    	     
 	    	     // Pick the first image whose source contains the current year
 	    	     for(Element img:images){
 	    	    	if( img.attr("src").contains(String.valueOf(now.get(Calendar.YEAR))))
 	    	    	{
 	    	    		imageUrl = img.attr("src");
 	    	    		Feedutils.debugPrint("new image url");
 	    	    		break;
 	    	    	}
 	    	     }
 	    	     
 	    	     Elements paragraphs= document.select("p");
 	    	    
 	    	    if(paragraphs!=null){
 	    	     Feedutils.debugPrint(paragraphs.size());
			         
			         for(Element p:paragraphs){

			        	 
			               para.append(p.text());
			             
			
				 }}
 	    	
 	    	     SummaryTool s = new SummaryTool();
		         

		         s.set_sentence_ranks(para);
		         para=s.getSummary();
		         Feedutils.debugPrint("Size Para:"+para.toString());
		         SharedPreferences timeinterval = mContext.getSharedPreferences("timeinterval",mContext.MODE_PRIVATE);
		         
		     	Feedutils.debugPrint("Time Set:"+timeinterval.getString("interval", null));
		     	String interval = timeinterval.getString("interval", null);
		     	
		     	if(interval!=null){
		     		if(interval.equals("2 min"))
		     		{
		     			para = s.briefSummary(para,3);
		     			Feedutils.debugPrint("Size Para:"+para.toString());
		     		}
		     		else if(interval.equals("5 min")){
		     			para = s.briefSummary(para,7);
		     			Feedutils.debugPrint("Size Para:"+para.toString());
		     		}
		     	}
		     	else{
		     			para = s.briefSummary(para, 7);
		     			Feedutils.debugPrint("Size Para:"+para.toString());
		     		}
            }
          catch (IOException e) {
        	  Feedutils.debugPrint("Exception occured:"+ e);
 	             e.printStackTrace();
 	             return false;
 			}
            return true;
        }

        @Override
            protected void onPostExecute(Boolean success) {
      
            if(success)
             {
            	WebFragment.showSummary(para,imageUrl);

               }
            
            else
            {
                WebFragment.showSummary(null,null);
            }
          }
        }

	@Override
	public void onBackStackChanged() {
if(manager.getBackStackEntryCount()>0&&mPreferencesManager.getIsNotFirstTime()==true )
{
getActionBar().setDisplayHomeAsUpEnabled(true);
}
else{
	getActionBar().setDisplayHomeAsUpEnabled(false);
}
		
	}
	
	}
