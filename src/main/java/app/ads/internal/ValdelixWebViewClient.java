/*
 * Drives an ad WebView through its page lifecycle and intercepts URLs that use the valdelix scheme
 * with the ext-app host on port 80. onReceivedError only records a flag and description, and
 * onPageFinished then consumes that flag to either report the failure and close the view or send
 * onOpened and post a task for an AdViewCore. shouldOverrideUrlLoading routes intercepted URLs to
 * closing the ad, opening a movie activity, launching an installed app, opening a store link, or a
 * send click that posts tracking parameters. A progress bar is built on first page start and
 * hidden on finish, on error and on most intercepted actions.
 */
package app.ads.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.support.v4.media.ValdelixUtils;
import androidx.activity.result.g_2;
import app.ads.internal.AdContainer;
import app.ad.AdViewCore;
import app.ad.FullScreenAdDialog;
import app.ad.RecommendAdManager;
import logging.Logger2;
import app.recommend.RecommendBase;
import app.recommend.RecommendCallback;
import app.recommend.AdLoader;
import app.recommend.SyncCallback;
import app.storage.AdIdState;
import app.storage.AdIdStorage;
import app.storage.CacheFileManager;
import app.tasks.MainThreadTask;
import jp.valdelix.sdk.common.ExpandableActivity;
import jp.valdelix.sdk.common.ValdelixException;
import settings.AppSettings;

/**
 * 広告表示用のWebViewが読み込み時に使う WebViewClient
 */
public final class ValdelixWebViewClient extends WebViewClient {

    /**
     * Used to post work with runOnUiThread, to find the content root for the progress bar, and to
     * start activities.
     */
    public final Activity activity;
    /**
     * May be null, and its own listener field may also be null. Each callback below checks both
     * before calling the WebViewListener.
     */
    public final RequestState listener;

    /**
     * Built on the first page start while progressEnabled is true, then reused for every later
     * load.
     */
    public ProgressBar progressBar = null;
    /**
     * Must be true before a page starts for the bar to be created or shown. Setting it later has
     * no effect until the next load.
     */
    public boolean progressEnabled = false;
    public static final int NO_FLAG = 0;

    /**
     * Carries a main-frame failure from onReceivedError to onPageFinished. The WebView still calls
     * onPageFinished after an error, and this flag decides whether that call reports a failure or
     * a success.
     */
    public boolean errorReceived = false;   //Errorレシーブフラグ
    /**
     * Holds the description of the last main-frame error. It becomes the message of the exception
     * passed to reportException.
     */
    public String errorDescription; 


    /**
     * このクラスのコンストラクタ
     * @param listener 表示リクエストが持っているRequestStateを渡してください
     */
    public ValdelixWebViewClient(Activity activity, RequestState listener) {

        this.activity = activity;
        this.listener = listener;

    }


    /**
     * ページ読み込み完了時の処理
     */
    @Override
    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);

        // progressbarを非表示にする
        hideProgressBar();              

        // The flag is cleared before anything else, so the next load starts without the old error.
        // After the exception is reported, the method returns early, so no onOpened and no
        // MainThreadTask follow a failed page.
        if (errorReceived){
            //エラー処理の場合
            errorReceived = false;
            Logger2.debug("### webview client: onPageFinished: エラーページ処理をします: " + url);

            //コールバックメソッドを呼ぶ
            ValdelixException exception = new ValdelixException(this.errorDescription);
            if ( listener != null ){
                Logger2.debug("### ValdelixWebViewClient: call OnFailedOpen()");
                listener.reportException(exception);
            }
            
            //View を閉じる
            Logger2.debug("### onPageFinished: View を閉じます" );
            // Only an AdViewCore is closed here. Any other WebView stays open after the failure is
            // reported.
            if( webview instanceof AdViewCore){
                ((AdViewCore)webview).closeWithoutCallback();
            }
            return;

        }else{
            // A page whose URL starts with valdelix: does not count as opened. For any other URL,
            // onOpened fires whenever listener and listener.listener are both non-null.
            if(!url.startsWith("valdelix:")){
                //Open済 コールバックメソッドを呼ぶ
                if ( listener != null && listener.listener != null ){
                    if ( listener != null ){
                        Logger2.debug("### ValdelixWebViewClient: call OnOpened()");
                        if (listener.listener != null){
                            listener.listener.onOpened(this.listener);
                        }
                    }
                }else{
                    if ( listener != null ){
                        Logger2.debug("### ValdelixWebViewClient: call OnOpened()");
                        if (listener.listener != null){
                            listener.listener.onOpened(this.listener);
                        }
                    }
                }
            }

            // For an AdViewCore, a MainThreadTask is posted to the UI thread after every load that
            // finishes without an error, including valdelix: URLs.
            if( webview instanceof AdViewCore){
                AdViewCore customView = (AdViewCore)webview;
                MainThreadTask mainThreadTask = new MainThreadTask( 12, this, customView );
                activity.runOnUiThread( mainThreadTask );
            }
        }
        Logger2.debug("### webview client: onPageFinished: " + url );
    }


    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) 
    {
        super.onPageStarted(view, url, favicon);

        // Each new load first marks an AdViewCore as not complete and posts a DeferredTask to the
        // UI thread, before any progress bar work.
        if ( view instanceof AdViewCore ){
            ((AdViewCore)view).setLoadComplete(false);
            AdViewCore customView = (AdViewCore)view;
            DeferredTask deferredTask = new DeferredTask(customView, 0);
            activity.runOnUiThread( deferredTask );
        }

        // progressbarを表示する場合
        // 動的にプログレスバーを作成して挿入
        if(progressEnabled){
            // The bar is built only once. A full-size RelativeLayout overlay is added to the
            // activity's content root, and the bar is centred in it. Later loads only make the
            // existing bar visible again.
            if (progressBar == null) {
                // this(=Activity)が持つcontentViewを取得
                ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
                // If the activity has no content root, no bar is created now, and the next page
                // start tries again.
                if(root != null){
                    RelativeLayout circle = new RelativeLayout( activity );
                    root.addView(circle, new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));

                    // プログレスバーを生成
                    final ProgressBar progressBar =
                        new ProgressBar(activity, null, android.R.attr.progressBarStyle);
                    progressBar.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // プログレスバーを中央に表示する
                    RelativeLayout.LayoutParams layoutParam
                        = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  
                                                          ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);  
                    circle.addView(progressBar, layoutParam);

                    // 後から(=Webviewの上に)追加され、最前面に出てくるようにする
                    progressBar.bringToFront();
                    if(this.progressBar == null){
                        this.progressBar = progressBar;
                    }
                    // 遷移時には最初にプログレスバーを表示する
                    showProgressBar();
                }
            } else {
                showProgressBar();
            }
        }
        ValdelixUtils.logMessage("# onPageStarted: ", url);
    }


    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        // This overload only records the failure. Reporting it and closing the view wait for
        // onPageFinished.
        super.onReceivedError(webview, errorCode, description, failingUrl);
        // progressbarを非表示にする
        hideProgressBar();              

        errorReceived = true;  //エラーレシーブ実行フラグ
        this.errorDescription = description;
        ValdelixUtils.logMessage("### webview client: onReceivedError: ", description);
    }


    @Override
    public final void onReceivedError(WebView webview, WebResourceRequest req, WebResourceError err) {
        super.onReceivedError(webview, req, err);

        // Failures of subresources such as images or iframes are ignored, so they cannot fail the
        // whole ad. Only a main-frame error sets the flag.
        if (req.isForMainFrame()) {
            // progressbarを非表示にする
            hideProgressBar();              

            errorReceived = true;    //エラーレシーブ実行フラグ
            int errorCode = err.getErrorCode();  //エラーコード取得
            this.errorDescription = (String) err.getDescription();
            Logger2.debug("### webview client: onReceivedError: " + this.errorDescription);
        }
    }


    /**
     * プログレスバーを表示する
     */
    private final void showProgressBar(){
        Logger2.debug("### webview client: setProgressBarVisible" );
        // Before the first page start with progressEnabled set, the bar is null, so showing or
        // hiding it does nothing.
        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * プログレスバーを非表示にする
     */
    public final void hideProgressBar(){
        Logger2.debug("### webview client: setProgressBarInvisible" );
        if(progressBar != null){
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * URL読み込み前に呼び出され、valdelix スキームのURLを処理する
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returns true when the URL was handled here and the WebView must not load it, and false
        // to let the WebView load it normally.
        ValdelixUtils.logMessage("### webview client: shouldOverrideUrlLoading: ", url);      
        
        //URI に対応する URL要素を取り出す
        URI uri;
        // A URL that cannot be parsed is not intercepted and is left for the WebView to load.
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            Logger2.error(e);
            return false;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String query = uri.getQuery();
        String path = uri.getPath();
        if (path != null && path.startsWith("/")) {
            path = path.substring(1);
        }
        // getPort returns -1 when the URL has no port, so the ext-app branch below only matches
        // URLs that state :80 explicitly.
        int port = uri.getPort();

        Logger2.debug("### webview client: scheme: " + scheme);
        Logger2.debug("### webview client: host: " + host);
        Logger2.debug("### webview client: query: " + query);
        Logger2.debug("### webview client: path: " + path);
        Logger2.debug("### webview client: port: " + port);

        String countryCode = null;
        
        String targetAdUrl = null;
        String subUrl = null;

        String adIdFrom = null;
        String adIdTo = null;
        String isSdk = null;
        String adType = null;
        String adModel = null;
        String appliIdTo = null;
        String system = null;
        String impressionId = null;
        String adLocation = null;
        String creativeId = null;
        String displayNumber = null;
        String incentiveType = null;
        String installFlg = null;
        String user_id = null;
        String defaultPackage = null;
        
        
        //for Recommend
        String categoryId = null;
        String launchClass = null;
        String packageName = null;

        //Query Split ここから country_code を取得
        if( RecommendAdManager.isAdRequestParsed ){
            if( url.contains(ValdelixUtils.buildUrl( 15)) || url.contains(ValdelixUtils.buildUrl( 16))  ){
                if (query != null) {
                    String[] params = query.split("&");
                    for (String param : params) {
                        String key = "country_code";
                        int stringIndex = param.indexOf(key);
                        if (stringIndex >= 0) {
                            // The value starts one character after the key, skipping the equals
                            // sign. For country_code=xx: index 0, plus key length 12, plus 1,
                            // gives 13, which yields xx. If several parameters match, the last one
                            // wins.
                            int beginIndex = stringIndex + key.length() + 1;
                            countryCode = param.substring(beginIndex);
                        }
                    }
                    if( countryCode != null && countryCode.length() >= 1 ){
                        Context context = SdkConfig.appContext;
                        if( !countryCode.equals(SdkConfig.appId) ){
                            changeCountryCode();
                        }
                    }
                }
                return false;  //syncページ読み込みは行う
            }
        }
        
        
        //広告からのURL呼び出しによる動作コードを設定する
        if ("valdelix".equals(scheme) && "ext-app".equals(host) && port == 80) {
            if (path != null && (path.equals("close") || path.startsWith("close/"))) {
                Logger2.debug("### webview client: ext-app/close により閉じられます");

                // An AdViewCore closes itself through its own callback path. For any other view,
                // the listener's onClosed is called directly.
                if( view instanceof AdViewCore){
                    ((AdViewCore)view).closeWithCallback();

                //コンテナ及び　後方互換を閉じる
                }else{
                    // リスナへの通知
                    if (listener != null){
                        Logger2.debug("### ValdelixWebViewClient: call OnClosed()");

                        //コールバックメソッドを呼ぶ
                        Logger2.debug("ValdelixListenerContainer OnClosed()");
                        if ( listener.listener != null ){

                            WebViewListener listener2 = listener.listener;
                            Logger2.debug("ValdelixListenerContainer OnClosed() webViewListener2");
                            listener2.onClosed(listener);
                        }
                    }
                }

                //progressBarを閉じる
                hideProgressBar();              

                return true;
            }
            // send 以外の場合
            if (!"send".equals(path) || query == null) {
                // When #changeDest appears after the first character, country data is reset and
                // the decoded path is loaded in the same view as a new URL. If decoding fails,
                // handling continues with the steps below.
                if (url.indexOf("#changeDest") > 0) {
                    changeCountryCode();
                    try {
                        String decodePath = URLDecoder.decode(path,"utf-8");
                        Logger2.debug("### webview client: changeDest open URL : " + decodePath );
                        //元のURLに戻す
                        view.loadUrl(decodePath);
                        return true;
                    } catch (UnsupportedEncodingException e) {
                    }
                }

                //動画再生クリック時
                if ("movie".equals(path) && query != null) {

                    //progressBarを閉じる
                    hideProgressBar();              

                    // This reads listener.listener without a null check on listener. The new
                    // RequestState carries only the current WebViewListener and is stored in
                    // AdContainer under the same request code given to startActivityForResult.
                    RequestState state = new RequestState(null, null, null, listener.listener);
                    if (AppSettings.isRequestReady(null, state)){
                        final Intent intent = new Intent( activity, ExpandableActivity.class);
                        intent.setAction( Intent.ACTION_VIEW );
                        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        // リクエストコードを 30519〜65535 の範囲で採番する
                        int requestCode = PreferenceStore.requestCodeCounter;
                        PreferenceStore.requestCodeCounter = requestCode + 1;
                        // The counter wraps so request codes stay between 30519 and 65535. For
                        // example, a counter of 65535 hands out 65535, becomes 65536, and is reset
                        // to 30519. A counter that is below the range is also pulled back to
                        // 30519.
                        if (PreferenceStore.requestCodeCounter < 30519) {
                            PreferenceStore.requestCodeCounter = 30519;
                        }
                        if (PreferenceStore.requestCodeCounter > 65535) {
                            PreferenceStore.requestCodeCounter = 30519;
                        }
                        intent.putExtra("requestCode", requestCode);
                        intent.putExtra("videoQuery", query);
                        intent.putExtra("sdktype", "RecommendNetwork");
                        intent.putExtra("autoPlay", false);
                        // Because codes wrap around, an entry left from an earlier request with
                        // the same code is removed before the new state is stored.
                        AdContainer.removeContainer(requestCode);
                        AdContainer.putContainer(requestCode, state);
                        Logger2.debug("-- RecommendNetworkCore openVideo in Activity --");
                        Logger2.debug("url      :" + query);
                        activity.startActivityForResult( intent, requestCode );
                        // Passing 0 for both animations opens the video activity without a
                        // transition.
                        activity.overridePendingTransition( 0, 0 );
                    }
                    
                    return true;
                }

                // The remaining query-bearing paths are parsed in one pass to support launching an
                // installed app and saving the ad id.
                if (query != null) {

                    //progressBarを閉じる
                    hideProgressBar();              

                    String[] params = query.split("&");

                    boolean isInstalled = false;
                    for (String param : params) {
                        int stringIndex = param.indexOf("default_package");
                        if (stringIndex >= 0) {
                            int beginIndex = stringIndex + "default_package".length() + 1;
                            packageName = param.substring(beginIndex);
                            // isInstalled becomes true if any default_package value names an
                            // installed app. packageName keeps the last default_package seen.
                            if (AppSettings.isAppInstalled(packageName)) {
                                isInstalled = true;
                            }
                        }

                        stringIndex = param.indexOf("ad_id_from");
                        if (stringIndex >= 0) {
                            int beginIndex = stringIndex + "ad_id_from".length() + 1;
                            adIdFrom = param.substring(beginIndex);
                        }

                        stringIndex = param.indexOf("country_code");
                        if (stringIndex >= 0) {
                            int beginIndex = stringIndex + "country_code".length() + 1;
                            countryCode = param.substring(beginIndex);
                        }

                        stringIndex = param.indexOf("category_id");
                        if (stringIndex >= 0) {
                            int beginIndex = stringIndex + "category_id".length() + 1;
                            categoryId = param.substring(beginIndex);
                        }

                        stringIndex = param.indexOf("ad_type");
                        if (stringIndex >= 0) {
                            int beginIndex = stringIndex + "ad_type".length() + 1;
                            adType = param.substring(beginIndex);
                        }

                        stringIndex = param.indexOf("launch_class");
                        if (stringIndex >= 0) {
                            int beginIndex = stringIndex + "launch_class".length() + 1;
                            launchClass = param.substring(beginIndex);
                        }
                    }

                    // インストール済であれば 起動を優先する
                    if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(launchClass) && isInstalled){
                        try {
                            Logger2.debug("### webview client: インストール済なので起動します : " + launchClass );
                            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(
                                    new ComponentName(packageName, launchClass), 0);
                            if (activityInfo == null || !activityInfo.exported) {
                                Logger2.debug("### webview client: 起動対象が公開されていません : " + launchClass );
                                return true;
                            }
                            Intent intent = new Intent(Intent.ACTION_MAIN); 
                            intent.setClassName(packageName, launchClass); 
                            // FLAG_ACTIVITY_NEW_TASK starts the other app's activity in its own
                            // task, not on top of this activity's task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                            activity.startActivity(intent);

                            // 表示中の View を閉じる
                            if( view instanceof FullScreenAdDialog ){
                                ((FullScreenAdDialog)view).closeWithCallback();
                            }else if( view instanceof AdViewCore){
                                ((AdViewCore)view).closeWithCallback();
                            }
                            // progressBarを閉じる
                            hideProgressBar(); 

                            return true;

                        } catch (android.content.ActivityNotFoundException activityNotFoundException) {
                            Logger2.error(activityNotFoundException);
                            return true;
                        } catch (Exception exception) {
                            Logger2.error(exception);
                            return true;
                        }
                    }

                    // 広告IDを保存する
                    try {
                        // The ad id is written only when both ad_id_from and category_id are
                        // present. A write failure is logged and does not stop the store
                        // navigation below.
                        if( !TextUtils.isEmpty(adIdFrom) && !TextUtils.isEmpty(categoryId) ){

                            AdIdStorage adIdStorage =  new AdIdStorage(SdkType.SDK_RECOMMEND);
                            adIdStorage.writeAdId(adIdFrom, countryCode, categoryId, adType);

                        }
                    } catch (Exception e) {
                        Logger2.error(e);
                    }
                }
                try {
                    //ストアに移動する
                    Logger2.debug("### webview client: ストアに移動します" + path );
                    // The percent-encoded URL carried in the path is decoded and viewed. Any
                    // failure, including decoding, is logged, the view stays open, and the URL is
                    // still consumed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(path, "utf-8")));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // With the component and selector cleared and only CATEGORY_BROWSABLE added,
                    // the intent resolves by its action, data and category alone.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    activity.startActivity(intent);

                    // 表示中の View を閉じる
                    if( view instanceof FullScreenAdDialog ){
                        ((FullScreenAdDialog)view).closeWithCallback();
                    }else if( view instanceof AdViewCore){
                        ((AdViewCore)view).closeWithCallback();
                    }                    
                } catch (Exception exception) {
                    Logger2.error(exception);
                }
                return true;
            }

            // ユーザー操作によるクリック(send)

            //progressBarを閉じる
            hideProgressBar();              

            // query is non-null here, because a send URL without a query was already handled by
            // the block above.
            String[] params = query.split("&");

            for (String param : params) {
                int stringIndex = param.indexOf("url");
                // The text url also appears inside suburl, at index 3. The limit below 3 keeps a
                // suburl parameter from overwriting targetAdUrl. For example, suburl=x gives index
                // 3 and is skipped, while url=x gives index 0 and is taken.
                if ((stringIndex >= 0) && (stringIndex < 3)) {
                    int beginIndex = stringIndex + "url".length() + 1;
                    targetAdUrl = param.substring(beginIndex);
                }

                stringIndex = param.indexOf("suburl");
                if ( stringIndex >= 0 ) {
                    int beginIndex = stringIndex + "suburl".length() + 1;
                    subUrl = param.substring(beginIndex);
                }

                stringIndex = param.indexOf("ad_id_from");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "ad_id_from".length() + 1;
                    adIdFrom = param.substring(beginIndex);
                }

                stringIndex = param.indexOf("ad_id_to");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "ad_id_to".length() + 1;
                    adIdTo = param.substring(beginIndex);
                }

                stringIndex = param.indexOf("is_sdk");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "is_sdk".length() + 1;
                    isSdk = param.substring(beginIndex);
                }

                stringIndex = param.indexOf("ad_type");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "ad_type".length() + 1;
                    adType = param.substring(beginIndex);
                }
                
                stringIndex = param.indexOf("ad_model");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "ad_model".length() + 1;
                    adModel = param.substring(beginIndex);
                }

                stringIndex = param.indexOf("system");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "system".length() + 1;
                    system = param.substring(beginIndex);
                }
                stringIndex = param.indexOf("impression_id");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "impression_id".length() + 1;
                    impressionId = param.substring(beginIndex);
                }
                stringIndex = param.indexOf("ad_location");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "ad_location".length() + 1;
                    adLocation = param.substring(beginIndex);
                }
                stringIndex = param.indexOf("appli_id_to");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "appli_id_to".length() + 1;
                    appliIdTo = param.substring(beginIndex);
                }
                stringIndex = param.indexOf("creative_id");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "creative_id".length() + 1;
                    creativeId = param.substring(beginIndex);
                }
                stringIndex = param.indexOf("display_number");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "display_number".length() + 1;
                    displayNumber = param.substring(beginIndex);
                }
                stringIndex = param.indexOf("incentive_type");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "incentive_type".length() + 1;
                    incentiveType = param.substring(beginIndex);
                }
                stringIndex = param.indexOf("install_flg");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "install_flg".length() + 1;
                    installFlg = param.substring(beginIndex);
                }
                stringIndex = param.indexOf("country_code");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "country_code".length() + 1;
                    countryCode = param.substring(beginIndex);
                }
                stringIndex = param.indexOf("user_id");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "user_id".length() + 1;
                    user_id = param.substring(beginIndex);
                }
                stringIndex = param.indexOf("default_package");
                if (stringIndex >= 0) {
                    int beginIndex = stringIndex + "default_package".length() + 1;
                    defaultPackage = param.substring(beginIndex);
                }
                Logger2.debug("### webview client: ext-app/send param : " + param );
            }

            //CallbackURL  付加したパラメータ
            final String baseUrl = ValdelixUtils.joinThreeStrings(targetAdUrl, "?ad_id_from=", adIdFrom);
            final String combinedUrl = ValdelixUtils.joinThreeStrings(baseUrl, "&ad_id_to=", adIdTo);
            final String combinedUrl2 = ValdelixUtils.joinThreeStrings(combinedUrl, "&is_sdk=", isSdk);
            final String combinedUrl3 = ValdelixUtils.joinThreeStrings(combinedUrl2, "&ad_type=", adType);
            final String openUrl = ValdelixUtils.joinThreeStrings(combinedUrl3, "&ad_model=", adModel);


            // A single random click id is put into the posted parameters and also given to the
            // redirect handler.
            final String clickId = UUID.randomUUID().toString();
            HashMap<String, String> params2 = new HashMap<String, String>();
            params2.put("system", system);
            params2.put("ad_type", adType);
            params2.put("impression_id", impressionId);
            params2.put("ad_model", adModel);
            params2.put("ad_location", adLocation);
            params2.put("appli_id_to", appliIdTo);
            params2.put("creative_id", creativeId);
            params2.put("display_number", displayNumber);
            params2.put("incentive_type", incentiveType);
            params2.put("install_flg", installFlg);
            // country_code and user_id are sent only when ad tracking is limited or
            // SdkConfig.lastResult is empty.
            if( AdIdState.isAdTrackingLimited() || TextUtils.isEmpty(SdkConfig.lastResult) ){
                params2.put("country_code", countryCode);
                params2.put("user_id", SdkConfig.getUserId());
            }
            params2.put("click_id", clickId);
            WebViewRedirectHandler redirectHandler = new WebViewRedirectHandler(clickId, appliIdTo, defaultPackage, view, openUrl);
            
            //パラメータ差し替え
            if( AdIdState.isAdTrackingLimited() || TextUtils.isEmpty(SdkConfig.lastResult) ){
                // Under the same condition, SdkConfig.pendingParams is merged last, so its entries
                // replace any parameters of the same name set above.
                params2.putAll(SdkConfig.pendingParams);
            }    
            
            //Sync通信
            g_2.forSdk(SdkType.SDK_RECOMMEND).post(subUrl, params2, redirectHandler);

            Logger2.debug("### webview client: ext-app/send open URL : " + openUrl);

            return true;
        }
        return false;
    }


    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest req) {
        // The request-based overload converts the URL to a string, so both overloads share one
        // routing path.
        String url = req.getUrl().toString();
        return shouldOverrideUrlLoading(webview, url);
    }

    
    /**
     * 表示中の広告、テンプレートのキャッシュを削除する
     */
    public final void changeCountryCode(){

        // Clears the in-memory ad data, then removes the ad response and template entries from
        // ApiCache, each with its expiry, so later reads cannot be served the old data. If
        // AppSettings.isReady accepts the session callback, the cache files are reset and the
        // recommendation load is started again.
        Logger2.debug("### webview client: change country_code");

        RecommendAdManager.clearAdData();
        String adResponseKey;
        adResponseKey = RecommendAdManager.getAdResponseKey();
        ApiCache.values.remove(adResponseKey);
        // The value and its expiry are removed together, so ApiCache never keeps an expiry without
        // a value or a value without an expiry.
        ApiCache.expiries.remove(adResponseKey);
        String templateDataKey;
        templateDataKey = RecommendAdManager.getTemplateDataKey();
        ApiCache.values.remove(templateDataKey);
        ApiCache.expiries.remove(templateDataKey);
        
        SessionCallback sessionCallback = new SessionCallback(this, 1);
        if (AppSettings.isReady(sessionCallback)  ){
            AdLoader core = RecommendBase.core;
            CacheFileManager.reset();
            SyncCallback syncCallback = new SyncCallback(core, 0);
            RecommendCallback recommendCallback = new RecommendCallback(core, syncCallback, 2);
            // A failure to restart the load is only logged. The caches cleared above stay cleared.
            try {
                core.startRecommend(recommendCallback);
            } catch (Exception e) {
                Logger2.error(e);
            }
        }
    }

}
