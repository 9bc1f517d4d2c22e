package jp.obririx.prospia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ad.ActionCallback;
import ad.ActionType;
import ad.AdSession;
import ad.ViewAdCallback;
import ads.session.MessageHandler;
import app.ads.internal.AdContainer;
import app.ads.internal.AdFormat;
import app.ads.internal.SdkEnvironment;
import app.ads.internal.MutexWatchdog;
import app.ads.internal.RequestState;
import app.ads.internal.SdkConfig;
import app.ads.internal.SessionCallback;
import app.ads.internal.WebViewListener;
import app.notify.NotificationHelper;
import app.recommend.InterstitialCallback;
import app.recommend.RecommendBase;
import app.storage.UdidInitializer;
import app.valdelix.ValdelixAction;

import billing.BillingClient;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import download.DownloadHolder;

import settings.AppSettings;

/**
 * ゲームエンジンを載せるActivity
 * The engine calls the public methods below by name; what the Java side hands back to the engine
 * is kept in public fields that the engine reads.
 */
public class BerettaJNI extends Activity {
	/**
	 * Set in onCreate. Other classes reach the activity through get().
	 */
	public static BerettaJNI instance;

	// HTTP request set by the engine before ActionRunnable mode 0 runs
	public static String url;
	public static String post;
	public static String customHeader;
	// Web view: URL to load set by the engine; results read by the engine
	public static String sUrl;
	/**
	 * Starts empty rather than null.
	 */
	public static String sRetUrl = "";
	public static boolean bCanGoBack = false;

	// Values handed to the engine
	public boolean soundAllMute = false;
	public int silentMode = 0;
	public int silentModeParam = 0;
	public boolean webViewClosed = false;

	// Play Games sign-in in progress
	public boolean isConnecting = false;
	public GoogleMobileServiceWrapper gmsWrapper;

	// File downloads: the engine polls running, the progress and the state
	public final DownloadManager downloadManager = new DownloadManager();

	public Toast mToast;
	private FrameLayout baseLayout;
	private MessageHandler uiHandler;
	private final ArrayList<AudioStateReceiver> receivers = new ArrayList<>();

	public static BerettaJNI get() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The previous default handler is handed to CrashLogHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(Thread.getDefaultUncaughtExceptionHandler()));

		baseLayout = new FrameLayout(this);
		setContentView(baseLayout);

		//ボリューム・サイレントモード・イヤホン・ノイズの通知
		registerAudioReceiver(0, "android.media.VOLUME_CHANGED_ACTION");
		// Each receiver's kind follows the order of these calls: 0 volume, 1 ringer mode, 2
		// headset, 3 becoming noisy.
		registerAudioReceiver(1, AudioManager.RINGER_MODE_CHANGED_ACTION);
		registerAudioReceiver(2, Intent.ACTION_HEADSET_PLUG);
		registerAudioReceiver(3, AudioManager.ACTION_AUDIO_BECOMING_NOISY);

		// Must exist before delayedUIModification is called. Message 0 is the delayed re-apply.
		uiHandler = new MessageHandler(this);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));
		modifySystemUI();

		NotificationHelper.instance = new NotificationHelper(this);
		gmsWrapper = new GoogleMobileServiceWrapper(this);

		//課金: the client hands purchase updates to the manager; the engine polls its status fields
		BillingManager billing = new BillingManager(this);
		// The client gets the manager as its listener before the instance is published and the
		// connection starts.
		billing.billingClient = new BillingClient(this, billing);
		BillingManager.instance = billing;
		billing.billingClient.startConnection(new PurchaseResultHandler(billing));

		//Valdelix SDK: the environment is the setting valdelix.environment (RELEASE unless set)
		SdkConfig.appContext = getApplicationContext();
		// Reset on every onCreate, so params from an earlier activity instance are dropped.
		SdkConfig.savedParams = new HashMap();
		SdkConfig.pendingParams = new HashMap();
		BannerController banner = BannerController.getInstance();
		banner.activity = this;
		// valueOf is case-sensitive and throws IllegalArgumentException for a name that is not a
		// constant.
		SdkEnvironment environment = SdkEnvironment.valueOf(System.getProperty("valdelix.environment", "RELEASE"));
		MutexWatchdog.startWatchdog(null, new ValdelixAction(this, environment, new SessionCallback(banner, 5)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 9001 go to the sign-in handling.
		if (requestCode == 9001) {
			gmsWrapper.onSignInResult(this, data);
		}
		// The ad list and movie screens: the request registered under the code hears that they closed
		WebViewListener adListener = AdContainer.getContainerData(requestCode);
		if (adListener != null) {
			// The listener hears onClosed before its entry is removed.
			adListener.onClosed((RequestState) AdContainer.containers.get(requestCode));
			AdContainer.removeContainer(requestCode);
		}
	}

	private void registerAudioReceiver(int kind, String action) {
		AudioStateReceiver receiver = new AudioStateReceiver(this, kind);
		registerReceiver(receiver, new IntentFilter(action));
		// Kept so onDestroy can unregister each one.
		receivers.add(receiver);
	}

	@Override
	protected void onDestroy() {
		// Receivers are unregistered before super.onDestroy(). Receivers left registered would
		// leak the activity.
		for (AudioStateReceiver receiver : receivers) {
			unregisterReceiver(receiver);
		}
		receivers.clear();
		super.onDestroy();
	}

	public FrameLayout getBaseLayout() {
		return baseLayout;
	}

	public void PrintLog(String message) {
		Log.d("BerettaJNI", message);
	}

	public void SoundAllMute(boolean mute) {
		soundAllMute = mute;
	}

	public void SilentMode(int mode, int param) {
		silentMode = mode;
		silentModeParam = param;
	}

	public void WebViewCallBack() {
		webViewClosed = true;
	}

	public boolean isHeadphoneEnable() {
		return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
	}

	public boolean isMannerMode() {
		// Both vibrate and silent count as manner mode.
		return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	// 没入モード
	public void modifySystemUI() {
		// STICKY lets bars that were swiped in hide again by themselves. The LAYOUT_ flags keep
		// the layout the same size whether or not the bars show.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public void delayedUIModification(int delayMillis) {
		// Removing first keeps only the latest request, so a run of calls restarts the delay each
		// time.
		uiHandler.removeMessages(0);
		uiHandler.sendEmptyMessageDelayed(0, delayMillis);
	}

	// ---- entries called by the engine ----

	public void HttpRequest(int slot, String requestUrl, String postData, String header) {
		// These are statics, so a second request before the first runs overwrites them. slot goes
		// to ActionRunnable.
		url = requestUrl;
		post = postData;
		customHeader = header;
		runOnUiThread(new ActionRunnable(null, slot, 0));
	}

	public void SetKeepScreenOn(boolean keepOn) {
		// ActionRunnable kind 1, with the flag passed as 1 or 0 in its second argument.
		runOnUiThread(new ActionRunnable(null, keepOn ? 1 : 0, 1));
	}

	public void ShowToast(String text) {
		mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		// ToastCallback hears when this toast is shown and hidden.
		mToast.addCallback(new ToastCallback(this));
		mToast.show();
	}

	public void WebViewOpen(int left, int top, int width, int height, String script, String uuid) {
		// The geometry is kept in AppSettings statics for the WebViewRunnable kinds to read on the
		// UI thread.
		AppSettings.webViewLeft = left;
		AppSettings.webViewTop = top;
		AppSettings.webViewWidth = width;
		AppSettings.webViewHeight = height;
		AppSettings.script = script;
		AppSettings.uuid = uuid;
		// Cleared before the view opens, so the engine does not read a close left from an earlier
		// view.
		webViewClosed = false;
		// Kind 1 runs before kind 0, since both run in call order.
		runOnUiThread(new WebViewRunnable(this, 1));
		runOnUiThread(new WebViewRunnable(this, 0));
	}

	public void WebViewSetRect(int left, int top, int width, int height) {
		AppSettings.webViewLeft = left;
		AppSettings.webViewTop = top;
		AppSettings.webViewWidth = width;
		AppSettings.webViewHeight = height;
		runOnUiThread(new WebViewRunnable(this, 2));
	}

	public void WebViewSetOffset(int offsetX, int offsetY) {
		AppSettings.webViewOffsetX = offsetX;
		AppSettings.webViewOffsetY = offsetY;
		runOnUiThread(new WebViewRunnable(this, 3));
	}

	public void WebViewDestroy() {
		runOnUiThread(new WebViewRunnable(this, 4));
	}

	public void WebViewGoBack() {
		runOnUiThread(new WebViewRunnable(this, 5));
	}

	public void WebViewCanGoBack() {
		runOnUiThread(new WebViewRunnable(this, 6));
	}

	public void WebViewLoadUrl(String loadUrl) {
		// Must be set before kind 7 runs, which reads it.
		sUrl = loadUrl;
		runOnUiThread(new WebViewRunnable(this, 7));
	}

	public void WebViewGetUrl() {
		runOnUiThread(new WebViewRunnable(this, 8));
	}

	public void OpenWebViewManager(String pageUrl, String script, String uuid) {
		// These are handed over through statics; only the URL travels in the Intent.
		WebViewManager.script = script;
		WebViewManager.uuid = uuid;
		startActivity(new Intent(this, WebViewManager.class).putExtra("url", pageUrl));
	}

	// Text-input dialog; the engine polls InputDialogState.instance's pending, result and text
	public void ShowInputDialog(String label, String message, String text, int minLength, int maxLength,
			int maxLineLength, int maxLineCount, int filterType, int inputType) {
		InputDialogState state = new InputDialogState();
		state.jni = this;
		state.label = label;
		state.message = message;
		state.text = text;
		state.minLength = minLength;
		state.maxLength = maxLength;
		state.maxLineLength = maxLineLength;
		state.maxLineCount = maxLineCount;
		state.filterType = filterType;
		state.inputType = inputType;
		// pending is set before the state is published, so the engine never sees a new instance
		// that reads as answered.
		state.pending = true;
		// Replaces any earlier state; a dialog still open keeps its own state object.
		InputDialogState.instance = state;
		runOnUiThread(new androidx.activity.DialogRunnable(state, 0));
	}

	// Platform dialog with one to three buttons (null labels left out); the engine polls
	// PlatformDialogManager.instance.result
	public void ShowPlatformDialog(String title, String message, String button0, String button1, String button2,
			boolean cancelToOk) {
		// The one shared manager is reused, so a second call before the first answers overwrites
		// its fields.
		PlatformDialogManager manager = PlatformDialogManager.instance;
		manager.title = title;
		manager.message = message;
		manager.buttons[0] = button0;
		manager.buttons[1] = button1;
		manager.buttons[2] = button2;
		manager.cancelToOk = cancelToOk;
		// -1 means no answer yet; buttons report 0 to 5.
		manager.setResult(-1);
		runOnUiThread(new androidx.activity.DialogRunnable(manager, 1));
	}

	public boolean GPGIsServicesAvailable() {
		// A result of 0 counts as available.
		return GooglePlayServicesUtilLight.b(this, GooglePlayServicesUtil.e) == 0;
	}

	public void ShowLocalNotification(int id, String message) {
		NotificationHelper.showNotification(id, this, message);
	}

	public void DownloadAddFile(String fileUrl, String path, int size) {
		// Files queue here until DownloadStart takes the list.
		downloadManager.items.add(new DownloadItem(fileUrl, path, size));
	}

	// The list goes to the task; after a stop or a failure, adding the files again and starting
	// resumes them from what is on disk.
	public void DownloadStart() {
		DownloadManager manager = downloadManager;
		// A start while running is ignored; the queued files wait for the next start.
		if (manager.running) {
			return;
		}
		FileDownloadTask task = new FileDownloadTask(new DownloadHolder(manager, 0));
		task.entries = manager.items;
		// The task owns the old list. Later adds go to a fresh list, so a running task's list
		// never changes.
		manager.items = new ArrayList<>();
		// The flags are reset before execute, so the task starts unstopped.
		manager.stopRequested = false;
		manager.running = true;
		manager.task = task;
		task.execute(new Void[0]);
	}

	public void DownloadStop() {
		// Only sets the flag; nothing here waits for the task.
		downloadManager.stopRequested = true;
	}

	// In-app purchases: the engine adds the product ids, then polls BillingManager.instance's
	// itemListStatus, purchaseState and errorCode
	public void BillingAddProductId(String productId) {
		// Ids collect on the manager until an item-list request.
		BillingManager.instance.productIds.add(productId);
	}

	public void BillingRequestItemList(ProductType type) {
		BillingManager.instance.requestItemList(type);
	}

	public String BillingGetItemPrice(String productId, ProductType type) {
		return BillingManager.instance.getItemPrice(productId, type);
	}

	public void BillingBuyProduct(ProductType type, String productId) {
		BillingManager.instance.buyProduct(type, productId);
	}

	public void BillingResumePurchasedTransaction(ProductType type) {
		BillingManager.instance.resumePurchasedTransaction(type);
	}

	public void BillingAcknowledgePurchasedTransaction() {
		BillingManager.instance.acknowledgePurchasedTransaction();
	}

	public void BillingCompletePurchasedTransaction() {
		BillingManager.instance.completePurchasedTransaction();
	}

	// Top banner: the ad area in a popup of the screen's width (640:150), through BannerController's
	// queue; the engine polls its state, visible and topReady
	public void BannerOpen() {
		BannerController banner = BannerController.getInstance();
		// Screen width over 640: a 1080-pixel screen gives 1.6875, so the 640x150 area becomes
		// about 1080x253.
		banner.scale = getResources().getDisplayMetrics().widthPixels / 640.0F;
		banner.enqueueRequest(BannerRequest.BANNER_OPEN_REQUEST);
	}

	public void BannerClose() {
		BannerController.getInstance().close();
	}

	public void BannerSetUserId(String userId) {
		BannerController banner = BannerController.getInstance();
		banner.userId = userId;
		// Marked dirty before setUserId runs.
		banner.userIdDirty = true;
		banner.setUserId();
	}

	// Interstitial at an ad location once the ad data is parsed; topReady follows it
	public void OpenInterstitial(String adLocation) {
		// AdStateListener kind 0 drives the top banner's topReady; the ad list uses kind 1.
		RequestState state = new RequestState(null, AdFormat.INTERSTITIAL, adLocation, new AdStateListener(BannerController.getInstance(), 0));
		// Nothing happens when the request is not ready.
		if (AppSettings.isRequestReady(null, state)) {
			InterstitialCallback callback = new InterstitialCallback(RecommendBase.core, state, this, adLocation, null, 0);
			MutexWatchdog.startWatchdog(null, new ValdelixAction(RecommendBase.core, adLocation, callback));
		}
	}

	// Ad list screen at an ad location when the list's ad status is 1; bottomReady follows it
	public void OpenAdList(String adLocation) {
		RequestState state = new RequestState(null, AdFormat.LIST, adLocation, new AdStateListener(BannerController.getInstance(), 1));
		if (AppSettings.isRequestReady(null, state)) {
			// The list screen opens through ViewAdCallback once the status comes back.
			RecommendBase.core.getAdStatus(AdFormat.LIST, new ViewAdCallback(RecommendBase.core, this, state, AdFormat.LIST, adLocation));
		}
	}

	// Ad status of the top (area) and bottom (list) banners, cached until it expires, then the list's
	// unread count; the engine polls BannerController's visible, bottomVisible and stateCode
	public void BannerCheckStatus() {
		SessionCallback banner = new SessionCallback(BannerController.getInstance(), 5);
		// Both lookups share one SessionCallback: ResponseHandler 0 is the area banner, 1 the
		// list.
		RecommendBase.core.getAdStatus(AdFormat.AREA_RECTANGLE, new ResponseHandler(banner, 0));
		RecommendBase.core.getAdStatus(AdFormat.LIST, new ResponseHandler(banner, 1));
	}

	// Reports an action of the game (REACH_POINT, REGIST_SHOW, REGIST_CLICK…) to the ad server's analysis
	public void AnalysisSendAction(ActionType type) {
		// The action is sent through the analysis-side AdSession (kind 0), by way of
		// UdidInitializer.
		UdidInitializer.initialize(new ActionCallback(new AdSession(0), type, null));
	}
}
