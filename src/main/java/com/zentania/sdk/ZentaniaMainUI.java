package com.zentania.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

class ZentaniaMainUI {

	/**
	 * Fraction of the measured usable width given to the content column; for a 1080 px probe width
	 * the content is 864 px wide.
	 */
	static final float WIDTH_RATIO = 0.8F;
	/**
	 * All durations and delays here are in milliseconds; the alt-menu value is used both as the
	 * animation length and as its start offset, so an animated expansion runs from 200 ms to 400
	 * ms after it starts.
	 */
	static final int altMenuAnimationDuration = 200;
	static final int fadeAnimationDuration = 800;
	static final int collapseDuration = 400;
	static final int slideDuration = 800;
	static final int autoHideDelay = 5000;
	static final int tabFadeDuration = 800;
	static final int tooltipFadeOutDuration = 300;
	/**
	 * Delay before the layer host window is shrunk back to 1 by 1 after a layer hides; a layer
	 * that becomes visible again inside this window cancels the shrink.
	 */
	private static final int shrinkDelay = 1000;
	private static final int shortDuration = 200;

	private LayoutLoader viewFinder;
	private Context context;
	/**
	 * Content and sidebar sizes are all 0 until the first probe measurement in
	 * onScreenSizeChanged; showMenu and SidebarView.onDraw read them directly.
	 */
	private int contentHeight = 0;
	private int contentWidth = 0;
	private int sidebarHeight = 0;
	private int sidebarWidth = 0;
	private boolean fullScreenMode;
	private MiniAppActionListener miniAppActionListener;
	private AltMenuListener altMenuListener;
	private MenuController menuController;
	private BubbleView bubbleView;
	private BalloonView balloonView;
	private View loadingView;
	private FrameLayout sidebarFrame;
	/**
	 * Usable screen size as reported by the probe windows; edgeWidth stays 0 until the first
	 * measurement, and onScreenSizeChanged uses that to detect its first run.
	 */
	private int edgeHeight;
	private int edgeWidth;
	private LinearLayout navMenuLayout;
	private LinearLayout altMenuLayout;
	private FrameLayout appsArea;
	/**
	 * True between openSidebar and closeSidebar; the posted shrink, the panel-layer position
	 * callback and the bubble touch handler all read it to decide what to do.
	 */
	private boolean sidebarOpen = false;
	private SettingsPanel settingsView;
	private ThemedButton faviconButton;
	private ThemedButton backButton;
	private TextView titleView;
	private LinearLayout headerLayout;
	private LinearLayout footerLayout;
	private ThemedButton footerMenuButton;
	private ThemedButton headerMenuButton;
	private FrameLayout hideButtonFrame;
	private int borderWidth;
	private int borderColor;
	private ThemedButton fullScreenButton;
	/**
	 * Set only by showMenu and cleared only by hideMenu; toggleSidebar and the menu button pressed
	 * state follow it.
	 */
	private boolean menuOpen;
	private WindowManager.LayoutParams menuParams;
	private WindowManager.LayoutParams layerHostParams;
	private WindowManager.LayoutParams sidebarParams;
	private MenuView.Listener menuListener;
	private MenuView menuView;
	private HostCallback hostCallback;
	private LayerHost layerHost;
	private WindowManager windowManager;

	private BubbleLayer bubbleLayer;
	private ContextHandler handler;
	private FadeLayer dimLayer;
	private PanelLayer panelLayer;
	private IconLayer iconLayer;
	private EdgeTabLayer edgeTabLayer;
	private AnimatedLayer.Listener animatedListener;
	private CrashRecorder analyticsTracker;
	/**
	 * Guards iteration and mutation of navMenuLayout children, whose tags hold the MiniAppRecord
	 * for each app button.
	 */
	private final Object appListLock = new Object();
	/**
	 * Read from application metadata; when false the footer and header menu buttons are both
	 * hidden and footer heights count as 0.
	 */
	private boolean footerViewSupported = true;
	/**
	 * Tracks whether the alt menu is expanded, so captureSidebarSnapshot can collapse it for the
	 * bitmap and expand it again afterwards.
	 */
	private boolean altMenuVisible;
	private LinearLayout contentLayout;
	private ThemedButton closeButton;
	private MiniAppRecord defaultApp;
	/**
	 * Nonzero when an app has been marked for removal from the menu; hideMenu closes that app and
	 * resets the field to 0.
	 */
	private long pendingAppId;

	/**
	 * initCore must run first: it supplies the handler that registerLayoutListener and every
	 * posted layout update use, and it loads the bubble position that restoreBubblePosition later
	 * applies.
	 */
	public ZentaniaMainUI(Context context, HostCallback hostCallback) {
		this.context = context;
		this.hostCallback = hostCallback;

		initCore();
		initialize();
	}

	void log(String message) {
		ViewUtils.logDebug("<247>", message);
	}

	static void logStatic(String message) {
		ViewUtils.logInfo("<247>", message);
	}

	/**
	 * Loads the saved bubble vertical ratio and side, falling back to the field defaults when
	 * nothing is stored.
	 */
	private void initCore() {
		handler = ContextHandler.getDefault();
		this.analyticsTracker = CrashRecorder.getInstance(context);
		this.preferences = new PreferenceStore("uprf", context);
		this.verticalRatio = this.preferences.getFloat("uiprf3", verticalRatio);
		this.horizontalPosition = this.preferences.getInt("uiprf4", this.horizontalPosition);
	}
	/**
	 * These initializers run before the constructor body, so the defaults of 0.5 (mid-height) and
	 * 1 (right edge) are already set when initCore reads the stored values.
	 */
	private PreferenceStore preferences;
	private float verticalRatio = 0.5F;
	private int horizontalPosition = 1;
	/**
	 * The footer flag defaults to true both when the metadata key is missing and when the package
	 * lookup throws. The call order matters: the layer listener must exist before buildViews
	 * registers layers, and touch listeners are attached only after buildViews has replaced
	 * sidebarFrame with the SidebarView window.
	 */
	private void initialize() {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = null;
			if (pm != null) {
				ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			}
			if (ai != null && ai.metaData != null) {
				footerViewSupported = ai.metaData.getBoolean("com.zentania.sdk.footerViewSupported", true);
			}
		}
		catch (Exception e) {
			footerViewSupported = true;
		}
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		createEventListener();
		buildViews();
		setupLayoutListener();
		bindCloseButton();
		setupTouchListeners();
	}

	/**
	 * Looks up views from the loaded layout by name, styles the buttons, builds the sidebar and
	 * layer-host window parameters, adds the layer host window and finally creates the sidebar,
	 * bubble and balloon windows.
	 */
	private void buildViews() {
		viewFinder = new LayoutLoader(context, null);
		navMenuLayout = (LinearLayout)viewFinder.findView("zentania_navMenu");
		altMenuLayout = (LinearLayout)viewFinder.findView("zentania_altMenu");
		sidebarFrame = (FrameLayout)viewFinder.findView("zentania_sidebar");
		contentLayout = (LinearLayout)viewFinder.findView("zentania_content");
		headerLayout = (LinearLayout)viewFinder.findView("zentania_header");
		footerLayout = (LinearLayout)viewFinder.findView("zentania_footer");
		titleView = (TextView)viewFinder.findView("zentania_title");
		appsArea = (FrameLayout)viewFinder.findView("zentania_apps_area");
		faviconButton = createFaviconButton(viewFinder.findView("btnFavicon"));
		backButton = createBackButton(viewFinder.findView("btnBack"));
		// The back and favicon buttons are linked to each other; the favicon starts disabled and
		// is enabled only while the back button is shown.
		backButton.link(faviconButton);
		faviconButton.link(backButton);
		hideBackButton();
		faviconButton.setEnabled(false);
		footerMenuButton = createFooterMenuButton(viewFinder.findView("zentania_btnMenu"));
		// Created after the footer button because it copies that button's background shape.
		headerMenuButton = createHeaderMenuButton(viewFinder.findView("zentania_btnHeaderMenu"));
		headerMenuButton.setVisibility(View.GONE);
		// The border view is read for its width and color and then detached; SidebarView.onDraw
		// paints the border strip itself from these two values.
		View sidebarBorder = viewFinder.findView("zentania_sidebarBorder");
		if (sidebarBorder != null && sidebarBorder.getLayoutParams() != null) {
			borderWidth = sidebarBorder.getLayoutParams().width;
			borderColor = ViewUtils.getBackgroundColor(sidebarBorder);
			ViewUtils.detach(sidebarBorder);
		}
		hideButtonFrame = (FrameLayout)viewFinder.findView("zentania_btnHideSidebar");
		styleHideButton(hideButtonFrame);
		fullScreenButton = ThemedButton.wrap(viewFinder.findView("zentania_btnFullScreen"), context);
		fullScreenButton.setHighlightColor(0x66FFFFFF);
		fullScreenButton.setIconBase64("iVBORw0KGgoAAAANSUhEUgAAAB8AAAAfCAYAAAAfrhY5AAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MjMxNUNFNDIzMEY5MTFFMzlEOTE5OTMxQUE1RkNDRkUiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MjMxNUNFNDMzMEY5MTFFMzlEOTE5OTMxQUE1RkNDRkUiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDoyMzE1Q0U0MDMwRjkxMUUzOUQ5MTk5MzFBQTVGQ0NGRSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDoyMzE1Q0U0MTMwRjkxMUUzOUQ5MTk5MzFBQTVGQ0NGRSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PtmLpWQAAAGqSURBVHja1JfPSgMxEMaTreBBwasnH0GKR3ct+CCCBY/Fg2UPFXou+AJefQDxNTzq3eKpBbftoSCCq7LrlzILS8wmk1ZZG/gdNv++ZHZmksg8zx+EELsgE/ayQX164MbQfgoGIABfjrlUnxcB8UnOKynoAQmEAUntKXO+iRo0ZnR8B90KUZ0u9XeVMUf8E8RM4YKYxq0kPgfnIPAUD2jc3CYeOBwjBY8MZ9RLRuNSay/HzjPwBFqeO2/RuMzX7K8g0erURBFTOKL+5ZLQvFZxFSYdcAyGhgWEDuHQIDyk+TpaGC7ERyXhWNuBvoBncFQhvE/tunCkRUGxgJGqmIEPik/JMOFZhXgT3JVi3PSrJOkovZmqmIJL0LD8w8ICFw6zb4Nbw47LNEhvqj7ajDhW3nvCdLgDsoIrD7QXZq6rrJ14sETGW++db4G3X1VnertKLFdgh+nxexxv943ze3DomLjvE+e+Ge7astC+4zD6keF8c3toMbV3bq/1VPs353ntNxl9xb7C5QUkq1wgN0GTUqpvCm7S+KUvkLXe2//8xVLbW03W+Ur9FmAAX/h8U2rI0qcAAAAASUVORK5CYII=");
		fullScreenButton.setVisibility(View.GONE);
		closeButton = ThemedButton.wrap(viewFinder.findView("zentania_btnCloseMiniApp"), context);
		closeButton.setIconDrawable(new PictureDrawable(IconRenderer.createCloseIcon(ViewUtils.measureWidth(closeButton), ViewUtils.measureHeight(closeButton), titleView.getCurrentTextColor(), ViewUtils.dpToPx(3.5F, context))));
		closeButton.setHighlightColor(0x66FFFFFF);
		// The loading view is kept out of appsArea and inserted only while needed by attachLoading
		// or during a snapshot capture.
		loadingView = viewFinder.findView("zentania_loading");
		appsArea.removeView(loadingView);
		loadingView.setVisibility(View.VISIBLE);
		sidebarFrame.setBackgroundColor(Color.TRANSPARENT);
		// The sidebar window starts off screen at minus the display width and is neither touchable
		// nor focusable; enableTouches and focusSidebar clear these flags when it opens.
		sidebarParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT,
				ViewUtils.getOverlayWindowType(), WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Sets a hidden private window flag where the platform exposes the field.
		try {
			// If the field is absent or inaccessible both exceptions are ignored and the params
			// stay as built.
			Field privateFlagsField = WindowManager.LayoutParams.class.getDeclaredField("privateFlags");
			int old = privateFlagsField.getInt(sidebarParams);
			privateFlagsField.set(sidebarParams, old | 0x40);
		} catch (NoSuchFieldException nse) {
		} catch (IllegalAccessException iae) {
		}
		sidebarParams.gravity = Gravity.TOP | Gravity.LEFT;
		sidebarParams.x = -windowManager.getDefaultDisplay().getWidth();
		sidebarParams.y = 0;
		sidebarParams.layoutAnimationParameters = null;

		// Chooses the layer host by platform level; the surface-based host also sets
		// legacyAnimations, which makes BubbleView redraw through invalidate and render frames
		// itself.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			layerHost = new AnimatedUIView(context, new ViewStateListener());
		} else {
			layerHost = new AnimatedSurfaceView(context, new ViewStateListener());
			legacyAnimations = true;
		}

		// Every layer starts invisible and is registered with the shared listener, so its
		// visibility and position changes reach the callbacks in createEventListener.
		dimLayer = new FadeLayer(context, ContextHandler.create());
		dimLayer.setLayerAlpha(0);
		dimLayer.setLayerVisibility(View.INVISIBLE);
		registerLayer(dimLayer);

		panelLayer = new PanelLayer(context, ContextHandler.create());
		panelLayer.setLayerVisibility(View.INVISIBLE);
		registerLayer(panelLayer);

		// Base size for the icon and edge tab layers; the tooltip layer uses 1.25 times it, so 30
		// dp becomes 37.5 dp before the int cast.
		int badgeWidth = (int)ViewUtils.dpToPx(30.0F, context);
		iconLayer = new IconLayer(context, ContextHandler.create());
		iconLayer.setSize(badgeWidth);
		iconLayer.setLayerVisibility(View.INVISIBLE);
		iconLayer.setLayerAlpha(0);
		registerLayer(iconLayer);

		edgeTabLayer = new EdgeTabLayer(context, ContextHandler.create());
		edgeTabLayer.setLayerVisibility(View.INVISIBLE);
		edgeTabLayer.setSize(badgeWidth);
		registerLayer(edgeTabLayer);

		bubbleLayer = new BubbleLayer(context, ContextHandler.create());
		bubbleLayer.setX(0);
		bubbleLayer.setY(0);
		bubbleLayer.setLayerAlpha(0);
		bubbleLayer.setSize((int)(badgeWidth * 1.25F));
		bubbleLayer.setLayerVisibility(View.INVISIBLE);
		registerLayer(bubbleLayer);

		// The layer host starts as a non-touchable 1 by 1 window; expandLayerHost grows it to full
		// screen when any layer becomes visible, and shrinkLayerHost returns it to 1 by 1.
		layerHostParams = new WindowManager.LayoutParams(1, 1,
				ViewUtils.getOverlayWindowType(),
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		layerHostParams.gravity = Gravity.TOP | Gravity.LEFT;
		layerHostParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		layerHost.getView().setLayoutParams(layerHostParams);

		windowManager.addView(layerHost.getView(), layerHostParams);

		// Runs last because the bubble window takes its size from iconLayer and the balloon window
		// needs bubbleLayer.
		createSidebarWindow();
	}
	/**
	 * Clicking navigates back only when ViewUtils.canGoBack is true for the current app; it reads
	 * currentApp, so it relies on setCurrentApp having run.
	 */
	private ThemedButton createFaviconButton(View source) {
		ThemedButton btn = ThemedButton.wrap(source, context);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn.getLayoutParams();
		assert params != null;
		Picture menuIcon = IconRenderer.createMenuIcon(ViewUtils.measureWidth(btn), ViewUtils.measureHeight(btn), 0xFF515151, context);
		btn.setHighlightColor(0xFF555555);
		btn.setHighlightAlpha(0xFF);
		btn.setIconDrawable(new PictureDrawable(menuIcon));
		btn.setCircular(true);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ViewUtils.canGoBack(currentApp.appId)) {
					menuController.navigateBack();
					analyticsTracker.trackEvent("User", "Navigate Back", "Header");
				}
			}
		});
		return btn;
	}

	private ThemedButton createBackButton(View source) {
		ThemedButton btn = ThemedButton.wrap(source, context);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn.getLayoutParams();
		assert params != null;
		Picture backIcon = IconRenderer.createBackIcon(ViewUtils.measureWidth(btn), ViewUtils.measureHeight(btn), titleView.getCurrentTextColor(), context);
		btn.setHighlightColor(0xFF555555);
		btn.setIconDrawable(new PictureDrawable(backIcon));
		btn.setCircular(true);
		return btn;
	}

	/**
	 * Acts on ACTION_DOWN rather than on release and consumes that event, so the sidebar menu
	 * toggles the moment the finger touches; every other action is left unconsumed.
	 */
	private ThemedButton createFooterMenuButton(View source) {
		ThemedButton btn = ThemedButton.wrap(source, context);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn.getLayoutParams();
		assert params != null;
		Picture normalIcon = IconRenderer.createMenuIcon(ViewUtils.measureWidth(btn), ViewUtils.measureHeight(btn), 0xFF515151, context);
		Picture pressedIcon = IconRenderer.createFooterHighlight(params.width, params.height, 0xFFDEDEDE, context);
		btn.setPressedDrawable(new PictureDrawable(pressedIcon));
		btn.setHighlightColor(0xFFDDDDDD);
		btn.setIconDrawable(new PictureDrawable(normalIcon));
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (toggleSidebar()) {
							analyticsTracker.trackEvent("User", "Sidebar Menu Open", "Footer Menu");
						} else {
							analyticsTracker.trackEvent("User", "Sidebar Menu Close", "Footer Menu");
						}
						return true;
				}
				return false;
			}
		});
		return btn;
	}

	/**
	 * Unlike the footer listener this one always returns false, so the button's own handling still
	 * receives the down event after the toggle.
	 */
	private ThemedButton createHeaderMenuButton(View source) {
		ThemedButton btn = ThemedButton.wrap(source, context);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn.getLayoutParams();
		assert params != null;
		Picture normalIcon = IconRenderer.createMenuIcon(ViewUtils.measureWidth(btn), ViewUtils.measureHeight(btn), 0xFFDEDEDE, context);
		Picture pressedIcon = IconRenderer.createHeaderHighlight(params.width, params.height, 0xFF515151, context);
		btn.setPressedDrawable(new PictureDrawable(pressedIcon));
		btn.setHighlightColor(0xFFDDDDDD);
		btn.setIconDrawable(new PictureDrawable(normalIcon));
		btn.setBackgroundShape(footerMenuButton.getBackgroundShape());
		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (toggleSidebar()) {
							analyticsTracker.trackEvent("User", "Sidebar Menu Open", "Header Menu");
						} else {
							analyticsTracker.trackEvent("User", "Sidebar Menu Close", "Header Menu");
						}
						break;
				}
				return false;
			}
		});
		return btn;
	}

	private void showBackButton() {
		backButton.setVisibility(View.VISIBLE);
		faviconButton.setEnabled(true);
	}

	private void hideBackButton() {
		backButton.setVisibility(View.GONE);
		faviconButton.setEnabled(false);
	}

	/**
	 * Only asks the controller to open or close; menuOpen changes when showMenu or hideMenu later
	 * runs. Returns true when an open was requested, which the callers use to pick the analytics
	 * label.
	 */
	private boolean toggleSidebar() {
		if (menuOpen) {
			menuController.closeMenu();
			return false;
		} else {
			menuController.openMenu();
			return true;
		}
	}

	/**
	 * Creates the menu window lazily with zero size; showMenu sets its real size and gravity. A
	 * down touch inside the rectangle built from menuParams closes the menu, and touches outside
	 * it are forwarded to the sidebar window.
	 */
	private void createMenuWindow() {
		menuView = new MenuView(menuListener, context);
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RectF menuBounds = new RectF(menuParams.x, menuParams.y, menuParams.x + menuParams.width, menuParams.y + menuParams.height);
				if (menuBounds.contains(event.getRawX(), event.getRawY())) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						menuController.closeMenu();
						return true;
					}
				} else {
					sidebarFrame.dispatchTouchEvent(event);
				}
				return false;
			}
		});
		menuParams = new WindowManager.LayoutParams(0, 0, 0, footerOffset(),
				ViewUtils.getOverlayWindowType(),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
	}

	/**
	 * In footer mode the menu is anchored bottom-left above the footer with dim 0.7; otherwise it
	 * is anchored top-left below the header with dim 1.0. For contentHeight 1920 and a 150 px
	 * footer the window is 1770 px tall with y 150. A still-attached window is removed first
	 * because WindowManager.addView fails for a view that is already added.
	 */
	void showMenu() {
		if (menuView == null) {
			createMenuWindow();
		}
		if (altMenuLayout.getChildCount() == 0) {
			createAltMenu();
		}
		// The close and full-screen buttons stay disabled while the menu is open; hideMenu enables
		// them again.
		closeButton.setEnabled(false);
		fullScreenButton.setEnabled(false);
		float dimOpacity = 0.7f;
		menuParams.width = contentWidth;
		menuParams.gravity = Gravity.LEFT;
		if (footerMode) {
			menuParams.gravity |= Gravity.BOTTOM;
			menuParams.y = getFooterHeight();
			menuParams.height = contentHeight - getFooterHeight();
		} else {
			menuParams.gravity |= Gravity.TOP;
			menuParams.y = getHeaderHeight();
			menuParams.height = contentHeight - getHeaderHeight();
			dimOpacity = 1.0f;
		}
		if (menuView.getParent() != null) {
			windowManager.removeViewImmediate(menuView);
		}
		windowManager.addView(menuView, menuParams);
		menuOpen = true;
		updateMenuButtons();
		refreshMenuItems();
		// Clears any app highlighted by an earlier selectApp before the list is refreshed.
		menuView.setSelectedAppId(0L);
		menuView.setHeaderOffset(getHeaderHeight());

		menuView.animateIn(dimOpacity, menuParams.gravity);
		if (footerMode) {
			expandAltMenuAnimated();
		}
	}

	/**
	 * Returns at once when the menu is not open, so repeated calls are harmless. The animated path
	 * removes the window only in the end callback, after checking it is still attached, since
	 * destroy may already have removed it.
	 */
	void hideMenu(boolean animated) {
		if (!menuOpen) {
			return;
		}
		menuOpen = false;
		closeButton.setEnabled(true);
		fullScreenButton.setEnabled(true);
		updateMenuButtons();
		if (animated) {
			menuView.animateOut(new Runnable() {
				@Override
				public void run() {
					if (menuView != null && menuView.getParent() != null) {
						windowManager.removeView(menuView);
					}
				}
			});
		} else if (menuView.getParent() != null) {
			windowManager.removeView(menuView);
		}
		collapseAltMenu(animated);
		// Completes a removal deferred by selectApp: the marked app is closed only once the menu
		// goes away, and the header is restored from its dimmed state.
		if (pendingAppId != 0L) {
			miniAppActionListener.closeApp(pendingAppId);
			restoreHeader();
			pendingAppId = 0L;
		}
	}

	/**
	 * Removes an app from the menu in one of three ways. With an app already marked and exactly
	 * two apps, the tapped app is closed and the menu closed, and hideMenu then also closes the
	 * marked one. Tapping the current app while others exist only marks it and dims the header.
	 * Any other tap closes the app at once; with apps A (current), B and C, tapping B closes B
	 * immediately.
	 */
	void selectApp(long appId) {
		if (pendingAppId != 0L && getAppCount() == 2) {
			miniAppActionListener.closeApp(appId);
			menuController.closeMenu();
		} else if (appId == currentApp.appId && getAppCount() > 1) {
			pendingAppId = appId;
			dimHeader();
			menuView.setSelectedAppId(appId);
			refreshMenuItems();
		} else {
			miniAppActionListener.closeApp(appId);
		}
	}

	/**
	 * Fades the title to alpha 80 of 255 and the favicon to 128 to show the current app is marked;
	 * restoreHeader sets both back to full opacity.
	 */
	private void dimHeader() {
		if (titleView.getTextColors() != null) {
			titleView.setTextColor(titleView.getTextColors().withAlpha(80));
		}
		faviconButton.setIconAlpha(128);
	}

	private void restoreHeader() {
		if (titleView.getTextColors() != null) {
			titleView.setTextColor(titleView.getTextColors().withAlpha(255));
		}
		faviconButton.setIconAlpha(255);
	}

	/**
	 * Builds the single alt-menu button with the same 45 dp size and 5 dp margins and padding as
	 * app buttons; its click reports the fixed id -1001 instead of an app id. The animation
	 * captures contentWidth as it is when the button is first built.
	 */
	private void createAltMenu() {
		ThemedButton btn = ThemedButton.create(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int)ViewUtils.dpToPx(45.0F, context), (int)ViewUtils.dpToPx(45.0F, context));
		params.leftMargin = params.rightMargin = (int)ViewUtils.dpToPx(5.0F, context);
		btn.setPadding((int)ViewUtils.dpToPx(5.0F, context), (int)ViewUtils.dpToPx(5.0F, context), (int)ViewUtils.dpToPx(5.0F, context), (int)ViewUtils.dpToPx(5.0F, context));
		btn.setLayoutParams(params);
		btn.setIconBase64("iVBORw0KGgoAAAANSUhEUgAAADoAAAA6CAYAAADhu0ooAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDo4MkZFRDc1QUVCM0ZFMzExOEU4RjkwNUVEQ0Q1RTM5NyIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDo0OUY3RDJGQjNGRUUxMUUzOUI0M0NCQUE1ODNDRUVGQSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDo0OUY3RDJGQTNGRUUxMUUzOUI0M0NCQUE1ODNDRUVGQSIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M2IChXaW5kb3dzKSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjg0RkVENzVBRUIzRkUzMTE4RThGOTA1RURDRDVFMzk3IiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjgyRkVENzVBRUIzRkUzMTE4RThGOTA1RURDRDVFMzk3Ii8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+AvEaXAAABWhJREFUeNrUW39oVWUYPue6GdaGFRT90a+VlCBBVqu0ZMMc+k/ELkoJyVZ/FIRrUmRwy6BAW0ngigSzSMwF4ZohMhAyLRdoXaMVUqMuK38keQMZ+GuTuZ6XPQcu457vvN/5zhmeFx7Yvef93u99zv3O973P9535ra2t3jTYk0AncC8wi99dAH4GuoEv4gbu6+tT+dVMA8l3gLVVvhfCC4j7gFfTTCKXMsnFISSn2lr6Zpbosyn5XnFE707JN3WitcAMC/+rUvKdwVwSJ7ocKAKjwBhwEFjiTb9Jn98xB8mlmM/nlydFdD2wE7gf8NnmUWAv0GFoN6tiKdFYlH8H+1zEHHzmtBNk17sS7QIKhrbdXB8Dk86XATuA08AcC6Li+y/bLmWswDrZV1i+BZDtMgX3DQXDC8CHigQngJeAYeANrolJ2E/AW8AdwHtTiIfZiyggPrAheg1wEpjtZctGgJtB9qx26D6cQZIec37I5hm91suuzbYhejTDRI/aEP0d+DqDJPfh+RyyXV6eAY5liKTk2h5Hpp0AmoEDwK2OSZSBAY6UM/zuOmAui48bEiDZjF/zRFw9OuxA9jKwG3gf+Jafw0ZVEyufJ2LU3wHJYdcSUAJsjDEhPALIIr3fQDK4IeKTZxvbifDdKJJaouKz2qLjXuBB4FCMIXiIbXst2nSg/MslQTRvoRV7gKeA8w7P23nG6LHQsfkkiLYpO/yBuwTjCcyg44x1WOnf5kpUKqQWRUej7GwsweVijMvFqMK3BcPXWM1Vzrp3Ak8Dd1Wo9xuVyv8jLh0mm8v49/Dzr5RkpnZybYuoEsXuxFcge5qfLwF/AJ9hoipVqpfnuQzMjHHnJyil/jJse2wAXq6yDTNOCVYwDPnbgVLM/a0xSrctQlTWyW+Ueq+afc9FP8w2TRHn1UxE9RrD9QEuPV7MH2Kx3KXXHEh6vElhNl8x7Dz6zI/ZR5QJt0KO2jNxtUBrV95E31SnJqCmFgjROscg/xiuNVrEMfmecsyxLokN7AnlrB5lNRFlopPlElj7TCNi0CLOLzH7UM2+OcX6F2WmLc3PLeL0xOxDY0NC9GPHIAsN1/YrC/Re+oZOJo45bhWim4FdDkGWRlRPbRHxd0XUqhJ7mUN+En9zDSuSFcBznOLnVCwJtYrn43q232FQI6IuHgdWAfMqloztwJ6I+CvYR5SdZekXTJB/AtukPEVlNO5HHO3fAvytWAuHWMNeSngfqJY1cZRMFGK3gdDxuOrlOOWXRhMWUtjwKii18GETSa0e1U5W6xyfpWrP/jql7ydJCG+Z9ssKP1EmXwKPJUBSYvR5ukPn/zS7ERqi8ppMlzLBq4F+FulxhIJPpdPPWBp7G8P2QhJEpfMGi2RnUnaJtGqyaNfENpssdXEDBLfvStRn0qtj/DpSSBxg5SUjQnTvTewzx7+bee03+i6M0Y/k1h1F1rS8BCQ7vGyYHAB3YhhP2P6iazJE0mOur9gOXamG3vSyZ69jCNfZEJUiuj6DROvDBEDO0CCrVm9DdDDDRAdtiJa4aGvtiDe5m1hOMOEyYx6xaNMfbFjbzLrtJKwhKccWG1hYSGVTdCBYZIwGxmxRki1RaloXDGUu6CUFyeAU+5w3uePfSF1r82rAMbZpZIxz/P6MgqzkKIfBJ+NWRnJULu/eHaxybc8UktU6H7EgOmK4qQHZ3VWuSW6LTMf6YprtyFOsQ+VIQA5pL7MmLU7zJCNk5ej/AW/yCER+pB8ll7BqyJZooOAHCBsbTcG3WHmTtf88kPYb2EMp+Vpb2kQ/Tcn3iiO6z9O90bKRvpklKib/6rHSm3wf4WLF9xf53UpP9y8jTva/AAMAqZxHLmd9tPAAAAAASUVORK5CYII=");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				altMenuListener.onItemSelected(-1001L);
			}
		});
		altMenuLayout.addView(btn);
		altMenuAnimation = new SidebarAnimation(altMenuLayout, contentWidth);
	}

	private void expandAltMenuAnimated() {
		animateAltMenu(true);
	}

	/**
	 * The non-animated branch cancels any running animation and sets the final expanded width at
	 * once; both branches mark the menu as visible.
	 */
	private void animateAltMenu(boolean animated) {
		if (animated) {
			altMenuAnimation.prepareExpand();
			altMenuAnimation.setDuration(altMenuAnimationDuration);
			altMenuAnimation.setStartOffset(altMenuAnimationDuration);
			altMenuLayout.startAnimation(altMenuAnimation);
		} else {
			altMenuLayout.clearAnimation();
			if (altMenuLayout.getLayoutParams() != null) {
				altMenuLayout.getLayoutParams().width = altMenuAnimation.getExpandedWidth();
				altMenuLayout.requestLayout();
			}
		}
		altMenuVisible = true;
	}

	private SidebarAnimation altMenuAnimation;
	/**
	 * The animated collapse sets no duration of its own and reuses whatever the shared animation
	 * object was last given; the immediate branch sets the width to 0.
	 */
	private void collapseAltMenu(boolean animated) {
		if (animated) {
			altMenuAnimation.prepareCollapse();
			altMenuAnimation.setStartOffset(altMenuAnimationDuration);
			altMenuLayout.startAnimation(altMenuAnimation);
		} else {
			altMenuLayout.clearAnimation();
			if (altMenuLayout.getLayoutParams() != null) {
				altMenuLayout.getLayoutParams().width = 0;
				altMenuLayout.requestLayout();
			}
		}
		altMenuVisible = false;
	}

	private void updateMenuButtons() {
		if (footerMenuButton != null) {
			footerMenuButton.setPressed(menuOpen);
		}
		if (headerMenuButton != null) {
			headerMenuButton.setPressed(menuOpen);
		}
	}

	/**
	 * Posted so that it runs after the current event; menuOpen is checked again inside because the
	 * menu may have closed in the meantime. The default app is passed only in header mode.
	 */
	private void refreshMenuItems() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (menuView != null && menuOpen) {
					menuView.setApps(getAppList());
					if (!footerMode) {
						menuView.setDefaultApp(defaultApp);
					}
				}
			}
		});
	}

	/**
	 * Removes and re-adds an open menu window with the current overlay window type; a closed or
	 * never-built menu is left alone.
	 */
	private void refreshMenuWindow() {
		if (menuView != null && menuOpen) {
			if (menuView.getParent() != null) {
				windowManager.removeViewImmediate(menuView);
			}
			menuParams.type = ViewUtils.getOverlayWindowType();
			windowManager.addView(menuView, menuView.getLayoutParams());
			menuParams.type = ViewUtils.getOverlayWindowType();
			menuView.requestLayout();
		}
	}

	/**
	 * With a timeout the loading view is detached 2000 ms later; otherwise it is detached
	 * immediately. The menu window is re-added first in both cases.
	 */
	void hideLoading(boolean timeoutHide) {
		log("<172>");
		refreshMenuWindow();
		if (timeoutHide) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					detachLoading();
				}
			}, 2000, loadingView);
		} else {
			detachLoading();
		}
	}

	void showLoadingNow() {
		log("<173>");
		attachLoading();
	}

	/**
	 * Inserting at index 0 keeps the loading view beneath every other child of the FrameLayout,
	 * since later children draw on top; a view that is already attached is not added twice.
	 */
	public void attachLoading() {
		if (loadingView.getParent() == null) {
			appsArea.addView(loadingView, 0);
		}
		handler.requestRedraw(loadingView);
	}

	public void detachLoading() {
		if (loadingView.getParent() != null) {
			appsArea.removeView(loadingView);
		}
		handler.requestRedraw(loadingView);
	}

	/**
	 * The hide button consumes every touch; on the down event it plays a click sound and a haptic
	 * tap and asks the controller to close with the hide-button source.
	 */
	private void styleHideButton(FrameLayout source) {
		ThemedButton btn = ThemedButton.wrap(source, context);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)btn.getLayoutParams();
		assert params != null;
		Picture hideIcon = IconRenderer.createHideIcon(ViewUtils.measureWidth(btn), ViewUtils.measureHeight(btn), context);
		btn.setIconDrawable(new PictureDrawable(hideIcon));

		Picture pressedIcon = IconRenderer.createHidePressedIcon(params.width, params.height, context);
		btn.setPressedDrawable(new PictureDrawable(pressedIcon));

		btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.playSoundEffect(SoundEffectConstants.CLICK);
						v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						menuController.requestClose(ClickSource.CLICK_HIDE_BUTTON);
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Replaces the inflated sidebar container with a SidebarView, moves its children across and
	 * adds it as its own invisible window; showSidebarWindow makes it visible after the first
	 * measurement. The bubble window is sized to the icon layer's bubble and starts non-touchable.
	 */
	private void createSidebarWindow() {
		log("<174>");
		FrameLayout newSidebar = new SidebarView(context);
		newSidebar.setLayoutParams(sidebarParams);
		ViewUtils.transferChildren(sidebarFrame, newSidebar);
		viewFinder.removeView(sidebarFrame);
		sidebarFrame = newSidebar;
		sidebarFrame.setVisibility(View.INVISIBLE);
		windowManager.addView(sidebarFrame, sidebarParams);
		ViewUtils.detach(bubbleView);
		bubbleView = new BubbleView(context, windowManager);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(iconLayer.getBubbleWidth(), iconLayer.getBubbleHeight(),
				ViewUtils.getOverlayWindowType(),
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		bubbleView.setLayoutParams(params);
		bubbleView.setIconLayer(iconLayer);
		windowManager.addView(bubbleView, bubbleView.getLayoutParams());
		bubbleView.renderInLayer();
		// The balloon window's touch hides the tooltip and returns false, so the touch is not
		// consumed.
		balloonView = new BalloonView(context, bubbleLayer, windowManager) {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideTooltipDelayed();
				return false;
			}
		};
	}

	/**
	 * Drops sidebar focus before removing any window, then removes each window that still exists
	 * and shuts down the handler. Clearing windowManager makes later posted layout updates skip
	 * their work, because each checks it for null.
	 */
	void destroy() {
		if (windowManager != null) {
			blockSidebarFocus();
			if (sidebarFrame != null) {
				windowManager.removeView(sidebarFrame);
			}
			if (bubbleView != null && bubbleView.getParent() != null) {
				bubbleView.setOnTouchListener(null);
				windowManager.removeView(bubbleView);
				bubbleView.shutdown();
			}
			if (balloonView != null) {
				balloonView.remove();
			}
			if (layerHost != null) {
				layerHost.release();
				if (layerHost.getView().getParent() != null) {
					windowManager.removeView(layerHost.getView());
				}
			}
			if (widthProbeView != null) {
				windowManager.removeView(widthProbeView);
			}
			if (heightProbeView != null) {
				windowManager.removeView(heightProbeView);
			}
			if (menuView != null && menuView.getParent() != null) {
				windowManager.removeView(menuView);
			}
		}
		if (handler != null) {
			handler.shutdown();
			handler = null;
		}
		windowManager = null;
	}

	void addApp(MiniAppRecord state) {
		insertAppButton(createAppButton(state), state);
		refreshMenuItems();
	}

	void setDefaultApp(MiniAppRecord state) {
		defaultApp = state;
	}

	/**
	 * Keeps navMenuLayout ordered by dateAdded, oldest first. A record newer than the last button,
	 * or the first record, is appended directly; otherwise it goes before the first button with a
	 * later date. With dates 1, 3, 5 a new 4 lands at index 2, a new 6 is appended, and a date
	 * equal to an existing one goes after it.
	 */
	private void insertAppButton(ThemedButton btn, MiniAppRecord state) {
		boolean inserted = false;
		View lastChild = navMenuLayout.getChildAt(navMenuLayout.getChildCount() - 1);
		log("<175>" + navMenuLayout.getChildCount());
		if (navMenuLayout.getChildCount() != 0 && (lastChild == null || !state.dateAdded.after(((MiniAppRecord)lastChild.getTag()).dateAdded))) {
			synchronized (appListLock) {
				for (int i = 0; i < navMenuLayout.getChildCount() && !inserted; ++i) {
					View view = navMenuLayout.getChildAt(i);
					if (view != null && state.dateAdded.before(((MiniAppRecord)view.getTag()).dateAdded)) {
						navMenuLayout.addView(btn, i);
						inserted = true;
					}
				}
				if (!inserted) {
					navMenuLayout.addView(btn);
				}
			}
		} else {
			synchronized (appListLock) {
				log("<176>");
				navMenuLayout.addView(btn);
			}
		}
	}

	/**
	 * Buttons are 45 dp square with 5 dp margins and padding. The click reads the record from the
	 * view tag, which bindAppButton sets, and does nothing without a record or a listener.
	 */
	private ThemedButton createAppButton(MiniAppRecord state) {
		AppButton btn = new AppButton(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)ViewUtils.dpToPx(45.0F, context), (int)ViewUtils.dpToPx(45.0F, context));
		params.leftMargin = params.rightMargin = (int)ViewUtils.dpToPx(5.0F, context);
		btn.setLayoutParams(params);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MiniAppRecord app = (MiniAppRecord)v.getTag();
				if (app != null && miniAppActionListener != null) {
					analyticsTracker.trackEvent("User", "Navigate To MiniApp", "Footer");
					miniAppActionListener.openApp(app.appId);
				}
			}
		});
		btn.setPadding((int)ViewUtils.dpToPx(5.0F, context), (int)ViewUtils.dpToPx(5.0F, context), (int)ViewUtils.dpToPx(5.0F, context), (int)ViewUtils.dpToPx(5.0F, context));
		bindAppButton(btn, state, true, true);
		return btn;
	}

	/**
	 * If icon decoding throws, the exception is ignored and the previous icon stays. The badge is
	 * shown only for a count above 0, so a count of 0 hides it. The tag is always replaced with
	 * the given record, so later lookups and clicks see the new data.
	 */
	private void bindAppButton(AppButton btn, MiniAppRecord state, boolean updateBadge, boolean updateIcon) {
		if (updateIcon && state.miniApp.icon != null) {
			try {
				Bitmap iconBitmap = BitmapFactory.decodeByteArray(state.miniApp.icon, 0, state.miniApp.icon.length);
				btn.setIconBitmap(iconBitmap);
				state.iconBitmap = iconBitmap;
			} catch (Exception e) {
			}
		}
		if (updateBadge) {
			btn.setBadgeVisible(state.miniApp.notificationBadgeNumber > 0);
			btn.setBadgeNumber(state.miniApp.notificationBadgeNumber);
		}
		btn.setTag(state);
	}

	/**
	 * An unknown id removes nothing. A silent removal skips both the snapshot and the menu
	 * refresh, which callers can use for batched changes.
	 */
	void removeApp(long appId, boolean silent) {
		synchronized (appListLock) {
			log("<177>" + appId + "<22>");
			int idx = findAppIndex(appId);
			if (idx >= 0) {
				navMenuLayout.removeViewAt(idx);
			}
			if (!silent) {
				scheduleSnapshot();
				refreshMenuItems();
			}
		}
	}

	/**
	 * A null record is ignored, so currentApp keeps its previous value; the bubble icon is
	 * refreshed and the tooltip hidden only for apps shown in the bubble.
	 */
	void setCurrentApp(MiniAppRecord state) {
		if (state != null) {
			currentApp = state;
			updateHeader(state);
			if (state.inBubble) {
				updateBubbleIcon(state);
				hideTooltip();
			}
		}
	}
	/**
	 * A null title leaves the previous title shown. With an icon, the favicon is shown at full
	 * opacity, undoing dimHeader, and the back button follows canGoBack; without one, both are
	 * hidden. A snapshot is scheduled even for a null record.
	 */
	void updateHeader(MiniAppRecord state) {
		if (state != null && state.miniApp != null) {
			if (state.miniApp.contentTitle != null) {
				titleView.setText(state.miniApp.contentTitle);
			}
			if (state.miniApp.icon != null) {
				Bitmap iconBitmap = BitmapFactory.decodeByteArray(state.miniApp.icon, 0, state.miniApp.icon.length);
				faviconButton.setIconBitmap(iconBitmap);
				faviconButton.setVisibility(View.VISIBLE);
				restoreHeader();
				if (ViewUtils.canGoBack(state.appId)) {
					showBackButton();
				} else {
					hideBackButton();
				}
			} else {
				faviconButton.setVisibility(View.GONE);
				hideBackButton();
			}
			if (state.miniApp.dismissible) {
				closeButton.setVisibility(View.VISIBLE);
			} else {
				closeButton.setVisibility(View.GONE);
			}
		}
		scheduleSnapshot();
	}

	/**
	 * With no app data the icon layer's bitmap is cleared instead.
	 */
	void updateBubbleIcon(MiniAppRecord state) {
		if (iconLayer != null) {
			if (state != null && state.miniApp != null) {
				iconLayer.setBubbleColor(state.miniApp.bubbleBackgroundColor);
				iconLayer.setIcon(state.miniApp.icon, true);
				bubbleView.invalidate();
			} else {
				iconLayer.setIconBitmap(null);
			}
		}
	}

	/**
	 * Both the sidebar and the layer host windows must accept touches while the sidebar is open;
	 * the changes reach the windows through posted layout updates.
	 */
	void enableTouches() {
		sidebarParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		layerHostParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		updateLayerHostLayout();
		updateSidebarLayout();
	}

	void disableTouches() {
		sidebarParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		layerHostParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		updateLayerHostLayout();
		updateSidebarLayout();
	}

	/**
	 * The focus helpers test the flag first so the window is updated only when the flag actually
	 * changes.
	 */
	boolean isSidebarFocusable() {
		return (sidebarParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
	}

	void focusSidebar() {
		if (!isSidebarFocusable()) {
			log("<178>");
			sidebarParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			updateSidebarLayout();
		} else {
			log("<179>");
		}
	}

	void unfocusSidebar() {
		if (isSidebarFocusable()) {
			log("<180>");
			sidebarParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			updateSidebarLayout();
		} else {
			log("<181>");
		}
	}

	/**
	 * Updates the window synchronously rather than through the handler because destroy removes the
	 * window and shuts down the handler right after this call.
	 */
	private void blockSidebarFocus() {
		log("<182>");
		sidebarParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		if (windowManager != null && sidebarFrame != null) {
			windowManager.updateViewLayout(sidebarFrame, sidebarParams);
		}
	}

	/**
	 * Reads menuParams, which exists only after showMenu has built the menu window.
	 */
	boolean isMenuFocusable() {
		return (menuParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
	}

	void makeMenuFocusable() {
		if (!isMenuFocusable()) {
			menuParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			updateMenuLayout();
		}
	}

	private View widthProbeView;
	private View heightProbeView;
	// Adds two one-pixel probe windows whose sizes follow the usable screen width and height.
	void createEdgeViews() {
		// The width probe spans the screen width and is 1 px tall; the same params object is then
		// changed to 1 px wide and full height for the height probe. Both views post the same
		// runnable, with itself as the key, whenever their size changes.
		WindowManager.LayoutParams probeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 1,
				0, 0,
				ViewUtils.getOverlayWindowType(),
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		probeParams.gravity = Gravity.LEFT | Gravity.TOP;
		final Runnable relayoutAction = new Runnable() {
			@Override
			public void run() {
				onScreenSizeChanged();
			}
		};
		widthProbeView = new View(context) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				if (handler != null) {
					handler.postUnique(relayoutAction, relayoutAction);
				}
			}
		};
		windowManager.addView(widthProbeView, probeParams);
		probeParams.width = 1;
		probeParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		heightProbeView = new View(context) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				if (handler != null) {
					handler.postUnique(relayoutAction, relayoutAction);
				}
			}
		};
		windowManager.addView(heightProbeView, probeParams);
	}

	private void setupLayoutListener() {
		registerLayoutListener();
	}

	/**
	 * Reacts to layer events. Any layer becoming visible expands the layer host, and a hide
	 * schedules a shrink unless the host is active. Icon layer moves drag the bubble window along,
	 * and tooltip layer changes move the balloon window. When the panel layer reports a position,
	 * the real sidebar window is placed at x 0 if the sidebar is open, and the panel and dim
	 * layers are hidden otherwise.
	 */
	void createEventListener() {
		animatedListener = new AnimatedLayer.Listener() {
			@Override
			public void onVisibilityChanged(AnimatedLayer view, boolean state) {
				log("<26>" + view.getClass().getSimpleName() + "<24>" + state + "<183>" + isLayerHostFullScreen() + "<184>" + layerHost.isActive());
				if (state) {
					expandLayerHost();
				} else if (!layerHost.isActive()) {
					scheduleShrink();
				}
				if (view == bubbleLayer) {
					balloonView.setShown(state);
				}
			}

			@Override
			public void onPositionChanged(AnimatedLayer view, int x, int y) {
				if (view == iconLayer) {
					log("<185>" + tabExpanded + "<186>" + x + "<24>" + y + "<22>");
					updateBubblePosition();
				}
				if (view == panelLayer) {
					log("<187>" + sidebarParams.x);
					if (sidebarOpen) {
						setSidebarOffset(true);
						analyticsTracker.trackScreen("Side Bar");
					} else {
						panelLayer.setLayerVisibility(View.INVISIBLE);
						dimLayer.setLayerVisibility(View.INVISIBLE);
					}
				} else if (view == bubbleLayer) {
					balloonView.updatePosition();
				}
			}

			@Override
			public void onMoveStart(AnimatedLayer view) {
				log("<188>" + view.getClass().getSimpleName() + "<186>" + view.getLayerX() + "<24>" + view.getLayerY() + "<22>");
				if (view == iconLayer) {
					log("<189>");
					updateBubblePosition();
				}
			}

			// Only after the icon layer has stopped animating is its rendering moved to the right
			// surface.
			@Override
			public void onMoveEnd(AnimatedLayer view) {
				log("<190>" + view);
				if (!view.isAnimating()) {
					log("<191>" + view);
					if (view == iconLayer) {
						bubbleView.refreshRendering();
					}
				} else {
					log("<192>" + view);
				}
			}

			@Override
			public void onPropertyStart(AnimatedLayer view, int signal) {
			}

			@Override
			public void onPropertyEnd(AnimatedLayer view, int signal) {
			}

			@Override
			public void onSizeChanged(AnimatedLayer view, int width, int height) {
				if (view == bubbleLayer) {
					balloonView.updateBounds();
				}
			}

			// Only the dismiss tag is handled: hover state 0 highlights the edge tab, vibrates and
			// marks the bubble as over the target, and any other state clears the highlight.
			@Override
			public void onTagChanged(AnimatedLayer source, String name, int hoverState) {
				if (name.equals(IconLayer.TAG_DISMISS)) {
					if (hoverState == 0) {
						log("<193>");
						bubbleView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
						edgeTabLayer.highlight(true);
						bubbleHighlighted = true;
						iconLayer.setActive(false);
					} else {
						log("<194>");
						edgeTabLayer.unhighlight(true);
						bubbleHighlighted = false;
					}
				}
			}
		};
	}

	/**
	 * While the menu is open a remove request uses the two-step selectApp flow; otherwise the app
	 * closes at once. The sidebar and layer host windows close the sidebar on a down touch right
	 * of the content column or at a position whose coordinates sum to 0, as at the origin.
	 */
	private void setupTouchListeners() {
		menuListener = new MenuView.Listener() {
			@Override
			public void onBack() {
				menuController.navigateBack();
			}

			@Override
			public void onOpenApp(long appId) {
				miniAppActionListener.openApp(appId);
				analyticsTracker.trackEvent("User", "Navigate To MiniApp", "Menu");
			}

			@Override
			public void onRemoveApp(long appId) {
				if (menuOpen) {
					selectApp(appId);
					analyticsTracker.trackEvent("User", "Remove MiniApp", "Menu");
				} else {
					miniAppActionListener.closeApp(appId);
					analyticsTracker.trackEvent("User", "Remove MiniApp", "Header");
				}
			}
		};
		sidebarFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (sidebarOpen && (event.getX() > contentLayout.getWidth() || event.getX() + event.getY() == 0)) {
							menuController.requestClose(ClickSource.CLICK_OUTSIDE);
							return true;
						}
						break;
				}
				return false;
			}
		});
		layerHost.getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (sidebarOpen && (event.getX() > contentLayout.getWidth() || event.getX() + event.getY() == 0)) {
							log("<195>");
							menuController.requestClose(ClickSource.CLICK_OUTSIDE);
							return true;
						}
						break;
				}
				return false;
			}
		});
		sidebarFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				log("<196>" + hasFocus + "<22>");
			}
		});
		// An empty child whose window-focus changes hide the soft keyboard and resync the menu
		// button pressed state.
		FrameLayout focusStealer = new FrameLayout(context) {
			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				log("<197>" + hasWindowFocus + "<22>");
				ViewUtils.hideSoftInput(context, sidebarFrame);
				updateMenuButtons();
			}
		};
		sidebarFrame.addView(focusStealer);
		sidebarFrame.setFocusable(true);
		sidebarFrame.setFocusableInTouchMode(true);
	}

	/**
	 * The settings panel spans the width and wraps its height; showSettings adds it on top of
	 * appsArea only when it is not already attached.
	 */
	private void createSettingsView() {
		settingsView = new SettingsPanel(context, analyticsTracker);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		settingsView.setLayoutParams(params);
	}

	void showSettings() {
		if (settingsView == null) {
			createSettingsView();
		}
		if (settingsView.getParent() == null) {
			analyticsTracker.trackScreen("Settings Screen");
			appsArea.addView(settingsView);
		}
	}

	void hideSettings() {
		if (isSettingsShown()) {
			appsArea.removeView(settingsView);
		}
	}

	boolean isSettingsShown() {
		return settingsView != null && settingsView.getParent() != null;
	}

	private SearchPanel searchView;
	private SearchPanel.Listener searchListener;
	/**
	 * The listener is read only here, so a listener set after the panel exists does not reach it.
	 */
	private void createSearchView() {
		searchView = new SearchPanel(context, analyticsTracker);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		searchView.setLayoutParams(params);
		searchView.setListener(searchListener);
	}

	/**
	 * onShown is called on every request, even when the panel was already attached.
	 */
	void showSearch() {
		if (searchView == null) {
			createSearchView();
		}
		if (searchView.getParent() == null) {
			analyticsTracker.trackScreen("Search Screen");
			appsArea.addView(searchView);
		}
		searchView.onShown();
	}

	void hideSearch() {
		if (isSearchShown()) {
			appsArea.removeView(searchView);
		}
		if (searchView != null) {
			searchView.onHidden();
		}
	}

	boolean isSearchShown() {
		return searchView != null && searchView.getParent() != null;
	}

	void setSearchListener(SearchPanel.Listener listener) {
		searchListener = listener;
	}

	private MiniAppRecord currentApp;
	/**
	 * Closes whichever app currentApp holds at the time of the click.
	 */
	private void bindCloseButton() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miniAppActionListener.closeApp(currentApp.appId);
			}
		});
	}

	private boolean isLayerHostFullScreen() {
		return layerHostParams.width == WindowManager.LayoutParams.MATCH_PARENT && layerHostParams.height == WindowManager.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Cancels by the same key scheduleShrink posts with.
	 */
	private void cancelShrink() {
		handler.cancel("ssacv");
	}

	/**
	 * The pending shrink is cancelled first so it cannot undo this expansion; the window is
	 * updated only when it is not already full screen.
	 */
	private void expandLayerHost() {
		cancelShrink();
		if (!isLayerHostFullScreen()) {
			log("<198>");
			layerHostParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layerHostParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			windowManager.updateViewLayout(layerHost.getView(), layerHostParams);
		}
	}

	private void shrinkLayerHost() {
		log("<199>");
		layerHostParams.width = 1;
		layerHostParams.height = 1;
		updateLayerHostLayout();
	}

	private int snapshotHeight;
	private int snapshotWidth;
	private boolean tabExpanded = false;

	/**
	 * After 1000 ms the host is shrunk only if the sidebar is still closed.
	 */
	private void scheduleShrink() {
		log("<200>");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!sidebarOpen) {
					shrinkLayerHost();
				}
			}
		}, shrinkDelay, "ssacv");
	}

	private void onBubbleClicked() {
		if (isSidebarOpen()) {
			menuController.requestClose(ClickSource.CLICK_BUBBLE);
		} else {
			menuController.requestOpen();
		}
	}

	/**
	 * Asks the layer host's parent to treat the bubble and sidebar windows as transparent regions,
	 * then refreshes the host; with no parent only the refresh runs.
	 */
	private void requestTransparentRegions() {
		if (layerHost == null) {
			return;
		}
		ViewParent parent = layerHost.getView().getParent();
		if (parent != null) {
			parent.requestTransparentRegion(bubbleView);
			parent.requestTransparentRegion(sidebarFrame);
		}
		layerHost.refresh();
	}

	/**
	 * The real sidebar window is moved off screen first, so only the snapshot layer is seen
	 * sliding out over 200 ms while the dim fades to 0; onSidebarHidden runs when the slide ends.
	 * The immediate path hides everything and calls it at once.
	 */
	private void hideSidebar(boolean animated) {
		setSidebarOffset(false);
		if (animated) {
			panelLayer.setLayerVisibility(View.VISIBLE);
			dimLayer.fadeTo(0, shortDuration);
			panelLayer.slideTo(-edgeWidth, shortDuration, new Action(handler) {
				@Override
				void perform() {
					hostCallback.onSidebarHidden();
				}
			});
			log("<201>");
		} else {
			panelLayer.setLayerVisibility(View.INVISIBLE);
			positionPanelLayer(false);
			dimLayer.setLayerAlpha(0);
			dimLayer.setLayerVisibility(View.INVISIBLE);
			hostCallback.onSidebarHidden();
		}
	}

	/**
	 * In the animated path only the snapshot and dim layers move; the real window is placed at x 0
	 * later by the panel-layer position callback, since sidebarOpen is already true. Dim alpha 120
	 * of 255 is about 47 percent.
	 */
	private void showSidebar(boolean animated) {
		if (animated) {
			layerHost.getView().setVisibility(View.VISIBLE);
			panelLayer.setLayerVisibility(View.VISIBLE);
			dimLayer.setLayerVisibility(View.VISIBLE);
			panelLayer.slideIn(0, shortDuration);
			dimLayer.fadeTo(120, shortDuration);
		} else {
			setSidebarOffset(true);
			if (layerHost.getView().getVisibility() != View.VISIBLE) {
				layerHost.getView().setVisibility(View.VISIBLE);
			}
			positionPanelLayer(true);
			dimLayer.setLayerAlpha(120);
			analyticsTracker.trackScreen("Side Bar");
		}
	}

	/**
	 * Off screen uses the larger usable dimension so the window stays hidden in either
	 * orientation; for 1080 by 1920 the offset is -1920.
	 */
	private void setSidebarOffset(boolean show) {
		if (show) {
			sidebarParams.x = 0;
		} else {
			sidebarParams.x = -Math.max(edgeWidth, edgeHeight);
		}
		updateSidebarLayout();
	}

	private void positionPanelLayer(boolean open) {
		if (open) {
			panelLayer.setOffsetX(0);
		} else {
			panelLayer.setOffsetX(-Math.max(edgeWidth, edgeHeight));
		}
	}

	void showBadge(int badgeNumber, boolean animate) {
		if (iconLayer != null) {
			iconLayer.setBadgeNumber(badgeNumber);
			iconLayer.setBadgeVisible(true, animate);
			bubbleView.invalidate();
		}
	}

	void hideBadge() {
		if (iconLayer != null) {
			iconLayer.setBadgeShown(false);
		}
	}

	private boolean bubbleHighlighted;
	private boolean legacyAnimations;
	/**
	 * Moves bubble rendering to the layer host and makes the bubble window clickable; the icon
	 * layer is shown only when isVisible reports it as the active surface.
	 */
	private void expandSideTab() {
		tabExpanded = true;
		bubbleView.switchToLayer();
		if (bubbleView.isVisible()) {
			iconLayer.setLayerVisibility(View.VISIBLE);
		}
		bubbleView.syncClickable();
		hideTooltip();
		analyticsTracker.trackScreen("Side Tab");
	}

	/**
	 * Skipped while the bubble is being touched. The tooltip fades in over 800 ms, waits 5000 ms,
	 * fades out over 800 ms and then goes invisible, about 6.6 s in total.
	 */
	private void showTooltip(String text) {
		if (!bubbleView.isPressed()) {
			bubbleLayer.setText(text);
			bubbleLayer.setLayerVisibility(View.VISIBLE);
			bubbleLayer.moveTo(iconLayer.getLayerX(), iconLayer.getLayerY());
			bubbleLayer.animateAlphaTo(255.0F, fadeAnimationDuration, new Action(handler) {
				@Override
				void perform() {
					bubbleLayer.animateAlphaAfterDelay(bubbleLayer.getAlpha(), 0, fadeAnimationDuration, autoHideDelay, new Action(handler) {
						@Override
						void perform() {
							bubbleLayer.setLayerVisibility(View.INVISIBLE);
						}
					});
				}
			});
		}
	}

	/**
	 * Fades out over 300 ms only when the tooltip layer is currently visible.
	 */
	void hideTooltip() {
		if (bubbleLayer.getVisibility() == View.VISIBLE) {
			bubbleLayer.animateAlphaTo(0.0F, tooltipFadeOutDuration, new Action(handler) {
				@Override
				void perform() {
					bubbleLayer.setLayerVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * Does nothing while the bubble is pressed. When animated the icon peeks in over 800 ms;
	 * otherwise it is set to full alpha at its saved position. Either way rendering then moves
	 * back to the bubble window unless a touch began in between.
	 */
	void openMenuFromBubble(boolean animated) {
		log("<202>");
		if (bubbleView.isPressed()) {
			log("<203>");
		} else {
			expandSideTab();
			Action openMenuAction = new Action(handler) {
				@Override
				public void perform() {
					if (!bubbleView.isPressed()) {
						bubbleView.switchToWindow();
					}
				}
			};
			if (animated) {
				iconLayer.peekIn(fadeAnimationDuration, openMenuAction);
			} else {
				iconLayer.setLayerAlpha(0xFF);
				restoreBubblePosition();
				openMenuAction.perform();
			}
		}
	}

	/**
	 * The tab's entry animation runs only if the tab was not already expanded. After the tab is
	 * shown and 5000 ms more pass, rendering returns to the bubble window; each step checks the
	 * pressed state again so a touch in progress is not disturbed.
	 */
	void showTooltipAndFade(String text) {
		log("<204>");
		if (bubbleView.isPressed()) {
			log("<203>");
		} else {
			boolean wasTabExpanded = tabExpanded;
			expandSideTab();
			iconLayer.showTab(tabFadeDuration, !wasTabExpanded, new Action(handler) {
				@Override
				public void perform() {
					if (!bubbleView.isPressed()) {
						iconLayer.hideAfter(autoHideDelay, new Action(handler) {
							@Override
							public void perform() {
								if (!bubbleView.isPressed()) {
									bubbleView.switchToWindow();
								}
							}
						});
					}
				}
			});
			balloonView.updateBounds();
			showTooltip(text);
		}
	}

	/**
	 * Same sequence as showTooltipAndFade but with a 1000 ms hold and no tooltip.
	 */
	void showBubbleMenu() {
		log("<205>");
		if (bubbleView.isPressed()) {
			log("<203>");
		} else {
			boolean wasTabExpanded = tabExpanded;
			expandSideTab();
			iconLayer.showTab(tabFadeDuration, !wasTabExpanded, new Action(handler) {
				@Override
				public void perform() {
					if (!bubbleView.isPressed()) {
						iconLayer.hideAfter(1000, new Action(handler) {
							@Override
							public void perform() {
								if (!bubbleView.isPressed()) {
									bubbleView.switchToWindow();
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Clearing tabExpanded makes the bubble window non-touchable again. The collapse is immediate
	 * when not animated or when the bubble sits over the dismiss target; otherwise it animates
	 * over 400 ms before the icon returns to its saved position.
	 */
	void collapseBubble(boolean animated) {
		log("<206>");
		tabExpanded = false;
		bubbleView.syncClickable();
		Action collapseAction = new Action(handler) {
			@Override
			public void perform() {
				iconLayer.setLayerVisibility(View.INVISIBLE);
				bubbleView.renderInLayer();
				restoreBubblePosition();
			}
		};
		if (!animated || bubbleHighlighted) {
			iconLayer.setLayerAlpha(0);
			collapseAction.perform();
		} else {
			bubbleView.switchToLayer();
			iconLayer.collapse(collapseDuration, collapseAction);
		}
	}

	/**
	 * Hides the tooltip and, unless a touch is in progress, hides the icon tab after 100 ms.
	 */
	void hideTooltipDelayed() {
		hideTooltip();
		if (!bubbleView.isPressed()) {
			iconLayer.hideAfter(100, null);
		}
	}

	/**
	 * Top of the bubble window such that its centre lines up with the icon layer; an icon at y 900
	 * with a 100 px window gives 850.
	 */
	private int computeBubbleY() {
		return iconLayer.getLayerY() - bubbleView.getWindowHeight() / 2;
	}

	private int computeBubbleX() {
		return iconLayer.getEdgeX(1) - bubbleView.getWindowWidth() / 2;
	}

	/**
	 * sidebarOpen is set first because the layer callbacks and the posted shrink read it while the
	 * show animation runs.
	 */
	void openSidebar() {
		log("<207>");
		sidebarOpen = true;
		showSidebar(true);
		enableTouches();
		focusSidebar();
		attachLoading();
		ViewUtils.hideSoftInput(context, sidebarFrame);
	}

	void closeSidebar(boolean animated) {
		log("<208>");
		sidebarOpen = false;
		hideSidebar(animated);
		unfocusSidebar();
		disableTouches();
		detachLoading();
		ViewUtils.hideSoftInput(context, sidebarFrame);
	}

	/**
	 * The callback also checks handler for null, so a layout pass after destroy does nothing.
	 */
	private void registerLayoutListener() {
		ViewUtils.observeLayout(context, sidebarFrame, handler, new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					onThemeCheck();
					createEdgeViews();
				}
			}
		});
	}

	/**
	 * Each of these helpers checks for null inside the runnable, so work that runs after destroy
	 * is skipped.
	 */
	private void updateSidebarLayout() {
		handler.execute(new Runnable() {
			@Override
			public void run() {
				if (windowManager != null && sidebarFrame != null && sidebarParams != null) {
					log("<209>");
					windowManager.updateViewLayout(sidebarFrame, sidebarParams);
				}
			}
		});
	}

	private void updateLayerHostLayout() {
		handler.postUnique(new Runnable() {
			@Override
			public void run() {
				if (windowManager != null && layerHost != null && layerHostParams != null) {
					windowManager.updateViewLayout(layerHost.getView(),
							layerHostParams);
				}
			}
		}, layerHostParams);
	}

	private void updateMenuLayout() {
		handler.execute(new Runnable() {
			@Override
			public void run() {
				if (windowManager != null && menuView != null && menuParams != null) {
					if (menuView.getParent() != null) {
						windowManager.updateViewLayout(menuView, menuParams);
					}
				}
			}
		});
	}

	/**
	 * Requires createEventListener to have run; initialize calls it before buildViews for this
	 * reason.
	 */
	private void registerLayer(AnimatedLayer layer) {
		assert animatedListener != null;
		layer.setListener(animatedListener);
		layerHost.addLayer(layer);
	}

	private void updateBubbleLayout() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (windowManager != null && bubbleView != null && bubbleView.getLayoutParams() != null) {
					WindowManager.LayoutParams params = (WindowManager.LayoutParams)bubbleView.getLayoutParams();
					windowManager.updateViewLayout(bubbleView, params);
					log("<210>" + params.x + "<24>" + params.y + "<22>");
				}
			}
		});
	}

	/**
	 * Each size setter stores the value, writes it into the view's layout params when present and
	 * queues a sidebar window update.
	 */
	private void setSidebarWidth(int width) {
		sidebarWidth = width;
		ViewGroup.LayoutParams params = sidebarFrame.getLayoutParams();
		if (params != null) {
			params.width = sidebarWidth;
		}
		updateSidebarLayout();
	}

	private void setContentWidth(int width) {
		contentWidth = width;
		ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
		if (params != null) {
			params.width = contentWidth;
		}
		updateSidebarLayout();
	}

	private void setSidebarHeight(int height) {
		sidebarHeight = height;
		ViewGroup.LayoutParams params = sidebarFrame.getLayoutParams();
		if (params != null) {
			params.height = sidebarHeight;
		}
		updateSidebarLayout();
	}

	private void setContentHeight(int height) {
		contentHeight = height;
		ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
		if (params != null) {
			params.height = contentHeight;
		}
		updateSidebarLayout();
	}

	/**
	 * The snapshot is taken again only when the window has reached the requested sidebar size and
	 * the content size differs from the size of the last snapshot.
	 */
	private void onSidebarSizeChanged(int w, int h, int oldw, int oldh) {
		log("<211>" + w + "<24>" + h + "<24>" + oldw + "<24>" + oldh + "<22>");
		if (sidebarWidth == w && sidebarHeight == h && (contentHeight != snapshotHeight || contentWidth != snapshotWidth)) {
			captureSidebarSnapshot();
		}
	}

	/**
	 * Reads both probes and derives all sizes. With width 1080 and a 61 px hide button, padding is
	 * (int)(30.5 + 0.5) = 31, content is 864 and the sidebar 895. Portrait (height above width)
	 * selects footer mode, applied only on a change or the first pass. Full screen means the
	 * probes cover the whole display, and the host is told only when that changes. The first pass
	 * also shows the sidebar window.
	 */
	private void onScreenSizeChanged() {
		log("<212>" + windowManager.getDefaultDisplay().getWidth() + "<213>" + windowManager.getDefaultDisplay().getHeight() + "<214>" + contentWidth
				+ "<215>" + contentHeight);
		boolean firstMeasure = edgeWidth == 0;
		edgeWidth = widthProbeView.getWidth();
		edgeHeight = heightProbeView.getHeight();
		float tabContentWidth = edgeWidth * WIDTH_RATIO;
		int padding = (int)(((hideButtonFrame.getLayoutParams() != null ? hideButtonFrame.getLayoutParams().width : 0) / 2.0F) + 0.5F);
		setSidebarWidth((int)(padding + tabContentWidth));
		setContentWidth((int)(edgeWidth * WIDTH_RATIO));
		setSidebarHeight(edgeHeight);
		setContentHeight(edgeHeight);
		setSidebarOffset(sidebarOpen);
		positionPanelLayer(sidebarOpen);
		// The dismiss target sits centred horizontally at 85 percent of the height; 1920 gives
		// 1632.
		iconLayer.setDismissPoint(edgeWidth / 2, (int)(edgeHeight * 0.85F));
		if (edgeHeight > edgeWidth) {
			if (!footerMode || firstMeasure) {
				applyFooterLayout(true);
			}
		} else if (footerMode || firstMeasure) {
			applyFooterLayout(false);
		}
		if (bubbleView != null) {
			bubbleView.setScreenSize(edgeWidth, edgeHeight);
		}
		if (iconLayer != null) {
			layerHost.resizeLayers(edgeWidth, edgeHeight);
			if (!bubbleView.isPressed()) {
				restoreBubblePosition();
			}
		}
		boolean isFullScreen = heightProbeView.getHeight() >= windowManager.getDefaultDisplay().getHeight()
				&& widthProbeView.getWidth() >= windowManager.getDefaultDisplay().getWidth();
		log("<216>" + isFullScreen);
		if (isFullScreen != fullScreenMode) {
			fullScreenMode = isFullScreen;
			if (hostCallback != null) {
				hostCallback.onFullScreenChanged(isFullScreen);
			}
		}
		if (firstMeasure) {
			showSidebarWindow();
		}
		log("<217>" + windowManager.getDefaultDisplay().getWidth() + "<213>" + windowManager.getDefaultDisplay().getHeight() + "<214>" + contentWidth
				+ "<215>" + contentHeight);
	}

	/**
	 * Side -1 maps to x 0 and side 1 to x edgeWidth, the integer halving coming first, so 1081
	 * gives 1080; the y is the saved ratio of the height, 0.5 of 1920 giving 960.
	 */
	private void restoreBubblePosition() {
		int x = edgeWidth / 2 * (horizontalPosition + 1);
		int y = (int)(verticalRatio * edgeHeight);
		iconLayer.moveTo(x, y);
		bubbleLayer.moveTo(x, y);
		updateBubblePosition();
	}

	/**
	 * Takes the side and ratio from the bubble's current position and commits them; initCore reads
	 * them back on the next construction.
	 */
	private void savePreferences() {
		verticalRatio = bubbleView.getVerticalRatio();

		horizontalPosition = bubbleView.getSide();
		log("<218>" + verticalRatio);
		preferences.putFloat("uiprf3", verticalRatio);
		preferences.putInt("uiprf4", bubbleView.getSide());
		preferences.commit();
	}

	/**
	 * Returns early when the computed position matches the window's, avoiding a redundant window
	 * update.
	 */
	private void updateBubblePosition() {
		int bubbleY = computeBubbleY();
		int bubbleX = computeBubbleX();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams)bubbleView.getLayoutParams();
		if (bubbleX == params.x && bubbleY == params.y) {
			return;
		}
		params.y = bubbleY;
		params.x = bubbleX;
		updateBubbleLayout();
	}

	private boolean footerMode;
	/**
	 * The host is told of every mode change, and footerMode follows the argument even when the
	 * footer is unsupported, so menu placement in showMenu still follows the orientation.
	 */
	private void applyFooterLayout(boolean enable) {
		hostCallback.onFooterModeChanged(enable);
		if (footerViewSupported) {
			if (enable) {
				log("<74>");
				footerLayout.setVisibility(View.VISIBLE);
				headerMenuButton.setVisibility(View.GONE);
			} else {
				log("<75>");
				footerLayout.setVisibility(View.GONE);
				headerMenuButton.setVisibility(View.VISIBLE);
			}
		} else {
			footerLayout.setVisibility(View.GONE);
			headerMenuButton.setVisibility(View.GONE);
		}
		footerMode = enable;
	}

	/**
	 * The host callback is posted rather than called, so it runs after this measurement pass has
	 * finished.
	 */
	private void showSidebarWindow() {
		sidebarFrame.setVisibility(View.VISIBLE);
		requestTransparentRegions();
		handler.post(new Runnable() {
			@Override
			public void run() {
				hostCallback.onSidebarShown(fullScreenMode);
			}
		});
	}

	void refreshSearch() {
		if (searchView != null) {
			searchView.refresh();
		}
	}

	/**
	 * Defers the capture through the handler instead of taking it immediately; nothing happens
	 * before the panel layer exists.
	 */
	private void scheduleSnapshot() {
		if (panelLayer != null) {
			handler.postUnique(new Runnable() {
				@Override
				public void run() {
					captureSidebarSnapshot();
				}
			}, 100);
		}
	}

	/**
	 * Collapses the alt menu and attaches the loading view so the bitmap shows the sidebar in that
	 * state, then restores both. The panel is cleared first; a failed capture sets the recorded
	 * sizes to 0, so the next matching size change tries again.
	 */
	void captureSidebarSnapshot() {
		if (panelLayer != null) {
			boolean wasAltMenuVisible = altMenuVisible;
			collapseAltMenu(false);
			boolean isLoadingViewAttached = loadingView.getParent() != null;
			if (!isLoadingViewAttached) {
				appsArea.addView(loadingView, 0);
			}
			panelLayer.clear();
			Bitmap snapshot = ViewUtils.captureBitmap(sidebarFrame, sidebarWidth, sidebarHeight);
			if (snapshot != null) {
				snapshotWidth = snapshot.getWidth();
				snapshotHeight = snapshot.getHeight();
				panelLayer.setBitmap(snapshot, true);
				log("<219>" + snapshotWidth + "<220>" + snapshotHeight);
			} else {
				snapshotHeight = snapshotWidth = 0;
			}
			updateMenuButtons();
			if (wasAltMenuVisible) {
				animateAltMenu(false);
			}
			if (!isLoadingViewAttached) {
				appsArea.removeView(loadingView);
			}
		}
	}

	/**
	 * Allowing taps also enables docking of the icon layer and the edge tab reveal during drags.
	 */
	void setFullScreen(boolean enable) {
		bubbleView.setTapAllowed(enable);
	}

	private boolean nightMode = false;
	private boolean isThemeChanged() {
		return nightMode != ViewUtils.isNightMode(context);
	}

	/**
	 * Flips the stored flag whenever it differs from the current system night mode.
	 */
	void checkThemeChange() {
		if (isThemeChanged()) {
			applyNightMode(!nightMode);
		}
	}

	private void onThemeCheck() {
		checkThemeChange();
	}

	private void applyNightMode(boolean enable) {
		log("<221>" + enable);
		logStatic("<145>");
		nightMode = enable;
		log("<222>" + enable + "<22>");
	}

	/**
	 * Scans every button and keeps the last index whose record has the id, returning -1 when none
	 * matches.
	 */
	private int findAppIndex(long appId) {
		int result = -1;
		synchronized (appListLock) {
			for (int i = 0; i < navMenuLayout.getChildCount(); ++i) {
				View child = navMenuLayout.getChildAt(i);
				MiniAppRecord record = child != null ? (MiniAppRecord)child.getTag() : null;
				if (record != null) {
					if (record.appId == appId) {
						result = i;
					}
				}
			}
			return result;
		}
	}

	boolean hasApp(long appId) {
		return findAppIndex(appId) != -1;
	}

	/**
	 * Every child is cast to AppButton, and every button carrying the id is rebound. An open menu
	 * is refreshed, and a snapshot is scheduled only if some button changed.
	 */
	void updateApp(MiniAppRecord app, boolean updateBadge, boolean updateIcon) {
		boolean childUpdated = false;
		for (int i = 0; i < navMenuLayout.getChildCount(); ++i) {
			AppButton btn = (AppButton)navMenuLayout.getChildAt(i);
			MiniAppRecord record = btn != null ? (MiniAppRecord)btn.getTag() : null;
			if (record != null && record.appId == app.appId) {
				bindAppButton(btn, app, updateBadge, updateIcon);
				childUpdated = true;
			}
		}
		if (menuOpen) {
			menuView.refresh();
		}
		if (childUpdated) {
			scheduleSnapshot();
		}
	}

	boolean isSidebarOpen() {
		return sidebarOpen;
	}

	void ensureSidebarUnfocused() {
		releaseStrayFocus();
	}

	// A closed sidebar must not keep focus; the unexpected state is reported.
	private void releaseStrayFocus() {
		// Acts only when the sidebar window is focusable while the sidebar is closed.
		if (isSidebarFocusable() && !isSidebarOpen()) {
			unfocusSidebar();
			ErrorLogger.report(context, new RuntimeException("sbsfomg"));
		}
	}

	void update() {
	}

	void setMiniAppActionListener(MiniAppActionListener listener) {
		this.miniAppActionListener = listener;
	}

	void setAltMenuListener(AltMenuListener listener) {
		this.altMenuListener = listener;
	}

	void setMenuController(MenuController controller) {
		menuController = controller;
	}

	/**
	 * Copies the tags in display order under the lock, giving a list that later button changes do
	 * not alter; a missing layout gives an empty list.
	 */
	ArrayList<MiniAppRecord> getAppList() {
		ArrayList<MiniAppRecord> list = new ArrayList<>();
		if (navMenuLayout != null) {
			synchronized (appListLock) {
				int count = getAppCount();
				for (int i = 0; i < count; i++) {
					View child = navMenuLayout.getChildAt(i);
					if (child != null) {
						list.add((MiniAppRecord)child.getTag());
					}
				}
			}
		}
		return list;
	}

	private int getAppCount() {
		return navMenuLayout != null ? navMenuLayout.getChildCount() : 0;
	}

	int getHeaderHeight() {
		return headerLayout.getHeight();
	}

	/**
	 * Unlike getFooterHeight this is non-zero only while footer mode is active.
	 */
	int footerOffset() {
		return footerViewSupported && footerMode && footerLayout.getLayoutParams() != null ? footerLayout.getLayoutParams().height : 0;
	}

	int getFooterHeight() {
		return footerViewSupported && footerLayout.getLayoutParams() != null ? footerLayout.getLayoutParams().height : 0;
	}

	/**
	 * Forwards the layer host's active state to the bubble, which uses it to choose whether
	 * switching to the layer expands the host and how long to wait.
	 */
	class ViewStateListener implements LayerHost.Callback {

		@Override
		public void onStateChanged(boolean state) {
			log("<246>" + state + "<22>");
			bubbleView.setHideDelayed(state);
		}
	}

	/**
	 * A small window that draws the icon itself whenever the icon layer is not the active surface,
	 * and turns touches into drags, flings, taps and dismiss drops. Its own pressed field replaces
	 * the platform pressed state, so isPressed means a touch is being tracked.
	 */
	private class BubbleView extends View implements View.OnTouchListener {
		static final int ACTION_NONE = -1;
		static final int ACTION_SET = 1;
		private static final boolean DEBUG = false;

		private int screenWidthHint;
		private int screenHeightHint;
		/**
		 * Side and ratio last saved, compared in finishTouch to avoid writing unchanged
		 * preferences.
		 */
		private int lastSide;
		private float lastRatio;
		/**
		 * True while the icon layer in the host draws the bubble; when false, draw paints the icon
		 * into this window instead.
		 */
		private boolean visible;
		private boolean redrawPending;
		private IconLayer iconView;
		private WindowManager.LayoutParams params;
		private boolean hideDelayed;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean pressed = false;
		private boolean moved = false;
		private boolean flung = false;
		private int downRawX = 0;
		private int downRawY = 0;
		private int touchOffsetX = 0;
		private int touchOffsetY = 0;
		/**
		 * Uptime of the last finished touch; events from gestures that began earlier are ignored,
		 * so a stale gesture cannot move the bubble.
		 */
		private long lastTouchTime = 0L;
		private boolean isTapAllowed = false;
		private Context context;
		private WindowManager windowManager;
		private int touchSlop;
		private CrashRecorder analyticsTracker;
		private ContextHandler bubbleConfig;
		private GestureDetector gestureDetector;

		BubbleView(Context ctx, WindowManager windowManager) {
			super(ctx);

			context = ctx;
			this.windowManager = windowManager;
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			analyticsTracker = CrashRecorder.getInstance(context);
			bubbleConfig = ContextHandler.create();

			setOnTouchListener(this);
			// A fling starts only for a gesture that began after the last finished touch and while
			// the bubble is not over the dismiss target.
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 != null && !bubbleHighlighted && e1.getDownTime() > lastTouchTime) {
						iconView.setDragging(false);
						flung = true;
						iconView.fling(velocityX, velocityY);
					}
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					logBubble("<228>");
					analyticsTracker.trackUserEvent("User", "Sidetab Long Press", true);
				}

			});
		}

		/**
		 * When the window is not clickable, events bypass the gesture detector; up and cancel
		 * become cancel so state is reset, and everything else is ignored. A down while the
		 * sidebar is open is also ignored.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			int action = event.getAction();
			if (isClickable()) {
				gestureDetector.onTouchEvent(event);
			} else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
				action = ACTION_NONE;
			} else {
				action = MotionEvent.ACTION_CANCEL;
			}
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					logBubble("<229>" + sidebarOpen);
					if (event.getDownTime() >= lastTouchTime && !sidebarOpen) {
						hideTooltip();
						iconView.stopAnimation();
						iconView.setDragging(true);
						iconView.setDockEnabled(false);
						iconView.raise();
						iconView.moveTo(iconView.getTargetX(), iconView.getTargetY());
						switchToLayer();
						flung = false;
						int[] locationOnScreen = new int[2];
						layerHost.getView().getLocationOnScreen(locationOnScreen);
						// Offset that keeps the window centre under the finger: a 100 px window
						// touched at x 30 with the host at 0 gives 50 - 30 = 20, so a raw x of 530
						// drags to 550, the centre.
						touchOffsetX = getWindowWidth() / 2 - (int)event.getX() - locationOnScreen[0];
						touchOffsetY = getWindowHeight() / 2 - (int)event.getY() - locationOnScreen[1];
						downRawX = (int)event.getRawX();
						downRawY = (int)event.getRawY();
						pressed = true;
						result = true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getDownTime() >= lastTouchTime) {
						int rawX = (int)event.getRawX();
						int rawY = (int)event.getRawY();
						// Movement within the touch slop of the down point does not start a drag,
						// so small jitter still counts as a tap on release.
						if (!moved && Math.abs(downRawX - rawX) <= touchSlop && Math.abs(downRawY - rawY) <= touchSlop) {
							break;
						}
						if (!moved) {
							moved = true;
							onDragStarted();
						}
						iconView.dragTo(rawX + touchOffsetX, rawY + touchOffsetY);
						result = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (event.getDownTime() >= lastTouchTime) {
						logBubble("<230>");
						// A drag that was not flung, not over the dismiss target and not settling
						// ends with a move to the release point; a release without movement counts
						// as a tap.
						if (moved) {
							if (!flung && !bubbleHighlighted && !iconView.isSettling()) {
								iconView.moveTo((int)event.getRawX() + touchOffsetX, (int)event.getRawY() + touchOffsetY);
							}
						} else {
							logBubble("<231>");
							v.playSoundEffect(SoundEffectConstants.CLICK);
							onBubbleClicked();
						}
						finishTouch(false);
						iconView.setDragging(false);
						iconView.setActive(true);
						pressed = false;
						moved = false;
						bubbleHighlighted = false;
						result = true;
					}
					break;
				// A cancel resets the state and returns the icon to its saved position instead of
				// leaving it where the finger was.
				case MotionEvent.ACTION_CANCEL:
					logBubble("<232>");
					moved = false;
					pressed = false;
					bubbleHighlighted = false;
					iconView.setDragging(false);
					iconView.setActive(true);
					restoreBubblePosition();
					finishTouch(true);
					result = true;
					break;
				default:
					break;
			}
			return result;
		}

		/**
		 * Only when taps are allowed is the edge tab revealed; afterwards docking is enabled and
		 * the icon is dragged to its target if it has not reached it.
		 */
		private void onDragStarted() {
			if (isTapAllowed) {
				edgeTabLayer.unhighlight(false);
				edgeTabLayer.setLayerVisibility(View.VISIBLE);
				edgeTabLayer.reveal(new Action(bubbleConfig) {
					@Override
					void perform() {
						iconView.setDockEnabled(isTapAllowed);
						if (!iconView.isAtTarget()) {
							iconView.dragTo(iconView.getTargetX(), iconView.getTargetY());
						}
					}
				});
			}
		}

		/**
		 * Records the finish time first so events from this gesture are ignored later. A drop on
		 * the dismiss target draws the icon into the edge tab bitmap; the icon is then hidden if
		 * the host handles the drop, or dragged back to the window centre otherwise.
		 */
		private void finishTouch(boolean cancel) {
			logBubble("<233>");
			lastTouchTime = SystemClock.uptimeMillis();
			flung = false;
			if (!cancel && bubbleHighlighted) {
				Bitmap panelBitmap = edgeTabLayer.getCanvasBitmap();
				Canvas canvas = new Canvas(panelBitmap);
				canvas.save();
				canvas.translate(panelBitmap.getWidth() / 2, panelBitmap.getHeight() / 2);
				iconView.drawTo(canvas);
				canvas.restore();
				if (hostCallback.isDropHandled()) {
					iconView.setLayerVisibility(View.GONE);
				} else {
					iconView.setDockEnabled(false);
					WindowManager.LayoutParams bubbleParams = (WindowManager.LayoutParams)bubbleView.getLayoutParams();
					iconView.dragTo(bubbleParams.x + bubbleParams.width / 2, bubbleParams.height / 2 + bubbleParams.y);
				}
			}
			if (!bubbleHighlighted && params != null && (lastRatio != getVerticalRatio() || lastSide != getSide())) {
				savePreferences();
				lastSide = getSide();
				lastRatio = getVerticalRatio();
			}
			edgeTabLayer.conceal(new Action(bubbleConfig) {
				@Override
				void perform() {
					edgeTabLayer.setLayerVisibility(View.INVISIBLE);
				}
			});
			refreshRendering();
		}

		/**
		 * Left half gives -1 and right half 1; with a 1080 px width a window at x 300 is on the
		 * left.
		 */
		int getSide() {
			return computeBubbleX() < screenWidthHint / 2 ? -1 : 1;
		}

		/**
		 * Ratio of the window centre to the screen height; a top of 850, a 100 px window and a
		 * 1920 px screen give 900 / 1920, about 0.47.
		 */
		float getVerticalRatio() {
			return (float)(computeBubbleY() + getWindowHeight() / 2) / screenHeightHint;
		}

		@Override
		public void setPressed(boolean pressed) {
			this.pressed = pressed;
		}

		@Override
		public boolean isPressed() {
			return pressed;
		}

		/**
		 * Clickability is mirrored into the window's touchable flag, and the window is updated
		 * only when the flags actually change.
		 */
		@Override
		public void setClickable(boolean clickable) {
			super.setClickable(clickable);
			int flags = params.flags;
			if (clickable) {
				params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			} else {
				params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			}
			if (flags != params.flags) {
				windowManager.updateViewLayout(this, params);
			}
			logBubble("<234>" + clickable + "<22>");
		}

		/**
		 * On the legacy path a pending switch renders a host frame under the surface lock; a
		 * failed render is retried after 100 ms while this window draws the icon meanwhile.
		 * Whenever the layer is not the active surface, the icon is drawn centred in this window.
		 */
		@Override
		public void draw(@NotNull Canvas canvas) {
			boolean requestRedraw = false;
			if (!visible) {
				requestRedraw = true;
			}
			if (redrawPending) {
				AnimatedSurfaceView animatedView = (AnimatedSurfaceView)layerHost;
				logBubble("<235>");
				if (visible) {
					synchronized (animatedView.getLock(true)) {
						iconView.setLayerVisibility(View.VISIBLE);
						if (animatedView.renderFrame()) {
							redrawPending = false;
						} else {
							redrawPending = true;
							postInvalidateDelayed(100L);
							requestRedraw = true;
						}
					}
				} else {
					synchronized (animatedView.getLock(true)) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							iconView.setLayerVisibility(View.INVISIBLE);
							animatedView.renderFrame();
						} else {
							animatedView.renderFrame();
							iconView.setLayerVisibility(View.INVISIBLE);
						}
					}
				}
				logBubble("<236>");
			}
			if (requestRedraw && iconView != null) {
				canvas.save();
				canvas.translate(getWindowWidth() / 2, getWindowHeight() / 2);
				iconView.drawTo(canvas);
				canvas.restore();
			}
		}

		/**
		 * Makes the icon layer the drawing surface at once, and resets the moved flag.
		 */
		void renderInLayer() {
			logBubble("<237>");
			moved = false;
			visible = true;
			if (legacyAnimations) {
				invalidate();
			} else {
				iconView.setLayerVisibility(View.VISIBLE);
				ViewUtils.invalidateLayer(this);
			}
		}

		/**
		 * With the tab expanded and the icon idle, rendering moves to this window; with the tab
		 * collapsed it moves to the layer.
		 */
		void refreshRendering() {
			if (tabExpanded) {
				if (!iconView.isAnimating()) {
					switchToWindow();
				}
			} else {
				renderInLayer();
			}
		}

		void syncClickable() {
			if (tabExpanded != isClickable()) {
				setClickable(tabExpanded);
			}
		}

		void switchToWindow() {
			switchRendering(View.VISIBLE);
		}

		void switchToLayer() {
			switchRendering(View.INVISIBLE);
		}

		/**
		 * The runnable acts only when the current surface is the opposite of the requested one.
		 * Switching to this window waits 500 ms; switching to the layer cancels a pending shrink,
		 * expands the host unless hiding is delayed, and waits 50 ms or 0.
		 */
		void switchRendering(final int visibility) {
			final boolean target = visibility == View.VISIBLE;
			logBubble("<238>" + visibility + "<22>");
			final Runnable animation = new Runnable() {
				@Override
				public void run() {
					if (visible == target) {
						redrawPending = legacyAnimations;
						visible = !target;
						if (legacyAnimations) {
							invalidate();
						} else {
							iconView.setLayerVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
							ViewUtils.invalidateLayer(BubbleView.this);
						}
						logBubble("<239>" + (visible ? "<240>" : "<241>"));
					} else {
						logBubble("<242>" + (visible ? "<243>" : "<244>"));
					}
				}
			};
			if (target) {
				bubbleConfig.schedule(animation, 500, animation.getClass());
			} else {
				cancelShrink();
				if (!hideDelayed) {
					expandLayerHost();
				}
				bubbleConfig.schedule(animation, !hideDelayed ? 50 : 0, animation.getClass());
			}
		}

		void setTapAllowed(boolean enable) {
			iconView.setDockEnabled(enable);
			isTapAllowed = enable;
		}

		int getWindowWidth() {
			return params.width;
		}

		int getWindowHeight() {
			return params.height;
		}

		void setHideDelayed(boolean hideDelayed) {
			this.hideDelayed = hideDelayed;
		}

		void setScreenSize(int width, int height) {
			screenWidthHint = width;
			screenHeightHint = height;
		}

		/**
		 * The params are kept in this field and not passed on, so getLayoutParams always returns
		 * the WindowManager params that the other methods cast and update.
		 */
		@Override
		public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
			params = (WindowManager.LayoutParams)layoutParams;
		}

		@Override
		public ViewGroup.LayoutParams getLayoutParams() {
			return params;
		}

		void setIconLayer(IconLayer iconView) {
			this.iconView = iconView;
		}

		void shutdown() {
			if (bubbleConfig != null) {
				bubbleConfig.shutdown();
			}
		}

		boolean isVisible() {
			return visible;
		}

		void logBubble(String message) {
			ViewUtils.logDebug("<245>", message);
		}
	}

	/**
	 * A touch-only window that tracks the tooltip layer's bounds; it is added to the window
	 * manager as soon as it is constructed and, unlike the other overlay windows, is touchable.
	 */
	private abstract static class BalloonView extends View implements View.OnTouchListener {
		WindowManager windowManager;
		WindowManager.LayoutParams params;
		BubbleLayer balloonLayer;

		BalloonView(Context context, BubbleLayer view, WindowManager windowManager) {
			super(context);
			this.windowManager = windowManager;
			params = new WindowManager.LayoutParams(1, 1,
					ViewUtils.getOverlayWindowType(),
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			this.windowManager.addView(this, params);
			setOnTouchListener(this);
			balloonLayer = view;
			balloonLayer.setLayerVisibility(View.INVISIBLE);
		}

		void updateBounds() {
			params.x = balloonLayer.getLayerX();
			params.y = balloonLayer.getLayerY();
			params.width = balloonLayer.getWidth();
			params.height = balloonLayer.getHeight();
			windowManager.updateViewLayout(this, params);
		}

		void updatePosition() {
			params.x = balloonLayer.getLayerX();
			params.y = balloonLayer.getLayerY();
			windowManager.updateViewLayout(this, params);
		}

		// The balloon is painted by its layer; this window only receives touches.
		@Override
		public void draw(@NotNull Canvas canvas) {
		}

		public void remove() {
			if (getParent() != null) {
				setOnTouchListener(null);
				windowManager.removeView(this);
			}
		}

		/**
		 * GONE also stops the window from taking touches while the tooltip is hidden.
		 */
		public void setShown(boolean visible) {
			setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private class SidebarView extends FrameLayout {

		SidebarView(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		/**
		 * Paints only the border strip just right of the content column; with content 864 and a 2
		 * px border that is x 864 to 866.
		 */
		@Override
		public void onDraw(Canvas canvas) {
			canvas.save();
			canvas.clipRect(contentWidth, 0, contentWidth + borderWidth, sidebarHeight);
			canvas.drawColor(borderColor);
			canvas.restore();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			onSidebarSizeChanged(w, h, oldw, oldh);
		}

		/**
		 * On a back key down, offers the event to each overlay panel in appsArea in child order
		 * until one handles it, and otherwise navigates back. When navigation is used the result
		 * stays false, so normal dispatch still runs.
		 */
		@Override
		public boolean dispatchKeyEventPreIme(@NotNull KeyEvent event) {
			boolean result = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				result = false;
				for (int i = 0; i < appsArea.getChildCount(); i++) {
					if (appsArea.getChildAt(i) instanceof BaseOverlayView) {
						result = ((BaseOverlayView) appsArea.getChildAt(i)).handleBack();
						if (result) {
							break;
						}
					}
				}
				if (!result) {
					menuController.navigateBack();
				}
			}
			return result || super.dispatchKeyEventPreIme(event);
		}
	}

	/**
	 * Calls into the host: sidebar hidden and shown, full-screen and footer-mode changes, and
	 * whether a bubble dropped on the dismiss target was taken.
	 */
	interface HostCallback {
		void onSidebarHidden();
		void onFullScreenChanged(boolean fullScreen);
		void onSidebarShown(boolean fullScreen);
		boolean isDropHandled();
		void onFooterModeChanged(boolean footerMode);
	}
	interface MenuController {
		void requestOpen();
		void requestClose(ClickSource source);
		void navigateBack();
		void openMenu();
		void closeMenu();
	}
	interface AltMenuListener {
		void onItemSelected(long appId);
	}
	interface MiniAppActionListener {
		void openApp(long appId);
		void closeApp(long appId);
	}
	enum ClickSource {
		CLICK_HIDE_BUTTON,
		CLICK_BACK,
		CLICK_BUBBLE,
		CLICK_SEARCH_URL_NAVIGATION,
		CLICK_OUTSIDE
	}
}
