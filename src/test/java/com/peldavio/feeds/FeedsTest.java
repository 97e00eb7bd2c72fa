package com.peldavio.feeds;

import static com.peldavio.feeds.FeedsStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldavio.feeds.ObservablescrollView.PreferencesManager;

import java.util.Arrays;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import topstories.TopStoriesServer;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	@Before
	public void setUp() throws Exception {
		reset(true, server().url(TopStoriesServer.HOME));
	}

	@After
	public void tearDown() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	static DashBoard launchGrid() {
		DashBoard a = launch();
		assertTrue(pump(() -> grid(a) != null && grid(a).getChildCount() == 3));
		return a;
	}

	static String open(DashBoard a, int position) {
		tap(a, String.valueOf(position));
		assertTrue(pump(() -> ((TextView) a.findViewById(R.id.details)).length() > 0));
		return ((TextView) a.findViewById(R.id.details)).getText().toString();
	}

	static boolean shown(DashBoard a, int id) {
		return !views(a.getWindow().getDecorView(), v -> v.getId() == id).isEmpty();
	}

	static int sentences(CharSequence text) {
		return text.toString().trim().split("(?<=[.!?])\\s+").length;
	}

	@Test
	public void f1_firstLaunchShowsSlidesThenExploreOnTheThird() throws Exception {
		reset(false, server().url(TopStoriesServer.HOME));
		DashBoard a = launch();
		ViewPager pager = a.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(a.getString(R.string.Screen1), ((TextView) views(pager, v -> v.getId() == R.id.SplashText).get(0)).getText());
		assertFalse(shown(a, R.id.explore));
		tap(a, "swipe");
		tap(a, "swipe");
		assertTrue(texts(pager).contains(a.getString(R.string.Screen3)));
		tap(a, "explore");
		assertTrue(pump(() -> grid(a) != null && grid(a).getChildCount() == 3));
		assertTrue(PreferencesManager.instance(a).getIsNotFirstTime());
	}

	@Test
	public void f2_gridShowsTheServersStoriesWithTheirAge() {
		DashBoard a = launchGrid();
		assertTrue(texts(grid(a)).containsAll(Arrays.asList("Harbour reopens after storm repairs", "2 hour ago",
				"Library opens night reading rooms", "1 Day Ago", "Rail line adds weekend trains to the coast", "2 Days Ago")));
		assertTrue(pump(() -> ((ImageView) grid(a).getChildAt(0).findViewById(R.id.news_image)).getDrawable() != null));
		assertFalse(shown(a, R.id.error_txt1));
	}

	@Test
	public void f3_noNetworkOrFailedFetchShowsTheErrorTexts() throws Exception {
		reset(true, server().url("/nothing"));
		DashBoard a = launch();
		assertTrue(pump(() -> shown(a, R.id.error_txt1) && shown(a, R.id.error_txt2) && !shown(a, R.id.fab)));
		reset(false, server().url(TopStoriesServer.HOME));
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DashBoard b = launch();
		tap(b, "swipe");
		tap(b, "swipe");
		tap(b, "explore");
		assertTrue(shown(b, R.id.error_txt1) && !shown(b, R.id.gridView));
	}

	@Test
	public void f4_tappedStoryShowsSummaryImageAndLinkOrErrors() throws Exception {
		DashBoard a = launchGrid();
		assertTrue(open(a, 0).contains("harbour"));
		assertTrue(((TextView) a.findViewById(R.id.details_link)).getText().toString().endsWith(DashBoard.myGridList.get(0).url));
		assertTrue(pump(() -> ((ImageView) a.findViewById(R.id.detailview)).getDrawable() != null));
		tap(a, "back");
		DashBoard.myGridList.get(1).url = server().url("/pages/missing.html");
		tap(a, "1");
		assertTrue(pump(() -> shown(a, R.id.error_txt1) && !shown(a, R.id.details)));
	}

	@Test
	public void f5_readingIntervalIsKeptAndSetsTheSummaryLength() throws Exception {
		SummaryTool whole = new SummaryTool();
		whole.set_sentence_ranks(new StringBuilder(Jsoup.connect(server().url("/pages/harbour.html")).get().select("p").text()));
		int[] expected = {3, 7, sentences(whole.getSummary())};
		assertTrue(expected[2] > 7);
		DashBoard a = launchGrid();
		for (int i = 0; i < 3; i++) {
			tap(a, "fab");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(new String[] {"2 min", "5 min", "10 min"}[i], a.getSharedPreferences("timeinterval", Context.MODE_PRIVATE).getString("interval", null));
			assertEquals(expected[i], sentences(open(a, 0)));
			tap(a, "back");
		}
	}

	@Test
	public void f6_menuSharesRatesShowsTheIntroAndGoesHome() {
		DashBoard a = launchGrid();
		tap(a, "share");
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
		tap(a, "rate");
		assertEquals("market", shadowOf(a).getNextStartedActivity().getScheme());
		shadowOf(a.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.peldavio.feeds")), browser);
		tap(a, "rate");
		assertEquals("http", shadowOf(a).getNextStartedActivity().getScheme());
		tap(a, "floating_service");
		assertTrue(shown(a, R.id.pager) && (a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		tap(a, "home");
		assertTrue(shown(a, R.id.gridView) && (a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0);
		tap(a, "floating_service");
		tap(a, "back");
		assertTrue(shown(a, R.id.gridView) && !a.isFinishing());
		tap(a, "back");
		assertTrue(a.isFinishing());
	}

	@Test
	public void f7_detailImageMovesWithTheScroll() {
		DashBoard a = launchGrid();
		open(a, 0);
		View scroll = a.findViewById(R.id.scroll);
		scroll.scrollTo(0, 120);
		assertEquals(120, scroll.getScrollY());
		assertEquals(60f, a.findViewById(R.id.detailview).getTranslationY(), 0f);
	}

	@Test
	public void summaryKeepsTheSentencesRankedAtLeastAverageInTheirOrder() {
		SummaryTool s = new SummaryTool();
		s.set_sentence_ranks(new StringBuilder("Dogs chase cats at night.Cats chase mice at night. The sky was green. Mice hide from cats at night."));
		assertEquals("Dogs chase cats at night. Cats chase mice at night. Mice hide from cats at night.", s.getSummary().toString().trim());
		assertEquals("Dogs chase cats at night. Cats chase mice at night.", s.briefSummary(s.getSummary(), 2).toString().trim());
		assertEquals("", s.briefSummary(new StringBuilder(), 3).toString());
	}
}
