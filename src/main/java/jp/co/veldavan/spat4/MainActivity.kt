/*
 * Hosts a tabbed WebView shell: five content WebViews, each inside its own SwipeRefreshLayout,
 * plus a menu WebView and a header WebView that load bundled asset pages. onCreate either calls
 * init() directly or first shows StartActivity and calls init() from the result callback. init()
 * gives every content WebView a per-tab WebViewClient and a full-screen video WebChromeClient.
 * activeWebView and activeIndex are the shared state that tab switching, refresh, back, resume and
 * header updates all read, and changeMenu is what moves them. shouldOverrideUrlLoading and the
 * WebViewInterface overrides send some URLs to ModalActivity or a Chrome Custom Tab instead of a
 * tab.
 */
package jp.co.veldavan.spat4

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.appsflyer.AppsFlyerLib
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

import android.content.Intent

import org.json.JSONObject
import java.net.URLEncoder

/**
 * Registered with the process-wide ProcessLifecycleOwner in onCreate and removed in onDestroy, so
 * onAppResume fires when the whole app returns to the foreground, not on every resume of this
 * activity.
 */
class MainActivity : MyBaseActivity(), SwipeRefreshLayout.OnRefreshListener, WebViewInterface, LifecycleObserver {
    /**
     * Filled only by init(). Index i here matches swipeRefreshLayouts, currentUrl and
     * Config.MENU_PAGES, so the five entries must stay in the same order as those.
     */
    lateinit var webViews : Array<WebView>
    lateinit var webViewMenu : WebView
    lateinit var webViewHeader : WebView
    /**
     * Assigned in onCreate before init() runs, because the lifecycle observer can call onAppResume
     * before the tab arrays exist.
     */
    lateinit var activeWebView : WebView
    lateinit var customViewContainer : FrameLayout
    lateinit var customViewContainerBack : FrameLayout
    lateinit var swipeRefreshLayouts : Array<SwipeRefreshLayout>
    /**
     * Last started URL per tab: onPageStarted writes the slot and shouldOverrideUrlLoading clears
     * it to null.
     */
    val currentUrl = arrayOfNulls<String>(5)

    /**
     * changeMenu compares this with the requested index before overwriting it, and that comparison
     * decides whether the tab reloads its top page.
     */
    var activeIndex = 0

    /**
     * Reloads unless the home tab has navigated away from its top page. For example, on tab 0
     * showing a detail page nothing happens, while on tab 0 showing Config.MENU_PAGES[0], or on
     * any other tab, the page reloads.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume() {
        // ホームタブで別ページを表示中の場合以外はリロード
        if ( activeIndex != 0 || Config.MENU_PAGES[0] == activeWebView.url) {
            activeWebView.reload()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // ProcessLifecycleOwner outlives the activity, so without this the destroyed activity
        // would stay referenced and keep receiving resume events.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }

    /**
     * Drives header.html through its JavaScript functions. The back arrow follows activeWebView's
     * history, while the payment and bell items show only when Config.isHomeHost accepts the given
     * url.
     */
    fun headerUpdate(url : String?) {
        // 戻るボタンの表示更新
        if (activeWebView.canGoBack()) {
            webViewHeader.evaluateJavascript("arrowDisplay(true);", null)
        } else {
            webViewHeader.evaluateJavascript("arrowDisplay(false);", null)
        }
        // ヘッダー表示変更
        if (Config.isHomeHost(url)) {
            webViewHeader.evaluateJavascript("paymentSiteDisplay(true);", null)
            webViewHeader.evaluateJavascript("bellSiteDisplay(true);", null)
        } else {
            webViewHeader.evaluateJavascript("paymentSiteDisplay(false);", null)
            webViewHeader.evaluateJavascript("bellSiteDisplay(false);", null)
        }
    }

    /**
     * Creates a separate client per tab that captures wv and index, so load callbacks update only
     * that tab's refresh layout and currentUrl slot.
     */
    fun webViewRedirectBehavior(wv :WebView, index: Int) {
        wv.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favIcon: Bitmap?) {
                Log.d("error", "" + index + "  - url　スタート = " + url.toString())
                super.onPageStarted(view, url, favIcon)
                // Fires for hidden tabs too. headerUpdate reads activeWebView for the arrow but
                // the passed url for the site items.
                headerUpdate(url)
                // 南関ページはリフレッシュを無効化
                swipeRefreshLayouts[index].isEnabled = !Config.isNankan(url)

                // 履歴設定
                currentUrl[index] = url
            }

            // Returning true cancels the WebView load after handing the URL elsewhere, and false
            // lets the tab load it. Checks run in order, so a URL that passes both isSPAT4 and
            // isPDF goes to showModal.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // タブクリック時にもイベントが走るのでnullしておく
                currentUrl[index] = null

                when {
                    Config.isSPAT4(url)  -> {
                        showModal(url)
                        return true
                    }
                    Config.isBrowserLink(url)  -> {
                        showBrowser(url)
                        return true
                    }
                    Config.isPDF(url)  -> {
                        // PDFダウンロードに見えるリンクであればChromeCustomTab起動
                        val customTabsIntent = CustomTabsIntent.Builder().build()
                        // this@MainActivity is required because a plain this inside the object
                        // expression would be the WebViewClient.
                        customTabsIntent.launchUrl(this@MainActivity, Uri.parse(url))
                        return true
                    }
                    else  -> {
                        return false
                    }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only main-frame failures replace the page. A failed image, script or iframe
                // leaves the current page as it is.
                if (request != null && request.isForMainFrame) {
                    if (error != null) {
                        Log.d("error", "" + error.errorCode)
                    }
                    // Loads the error page into wv, the tab whose request failed, which need not
                    // be activeWebView.
                    wv.loadUrl("file:///android_asset/error/error.html")
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d("error", "url　フィニッシュ = " + url.toString())
                super.onPageFinished(view, url)
                //JS実行
                if ( Config.isUmakyun(url)) {
                    // Runs on activeWebView even when the finished page belongs to another tab.
                    // The override makes window.open return the current window instead of opening
                    // a new one.
                    activeWebView.evaluateJavascript("window.open = function() {return window}", null)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Set before addObserver below, because adding an observer to an already resumed process
        // lifecycle can deliver ON_RESUME at once, and onAppResume reads this property.
        activeWebView = findViewById(R.id.webview)

        // スリープ解除で出力
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // アトリビューション測定タグ初期化
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this)
        AppsFlyerLib.getInstance().start(this)

        // cookie共有設定
        var cm = CookieManager.getInstance()
        cm.setAcceptCookie(true)

        // ヘッダーなし
        supportActionBar!!.hide()

        customViewContainer = findViewById(R.id.customViewContainer)
        customViewContainerBack = findViewById(R.id.customViewContainerBack)

        // 全画面動画表示用コンテナのサイズを画面サイズから設定する
        val screenSize = Point()
        window.windowManager.defaultDisplay?.getRealSize(screenSize)
        // Swaps the axes of the real screen size for landscape video. For example, a 1080x2400
        // screen gives a container 2200 wide and 1085 high.
        val params = ConstraintLayout.LayoutParams(screenSize.y - 200, screenSize.x + 5)
        // Constraining all four sides to the parent centres the container, even though it is
        // larger than the portrait layout.
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        params.setMargins(0, 0, 0, 0)
        // FrameLayout(customViewContainer)の幅を設定する
        customViewContainer.layoutParams = params

        // アトリビューション測定タグ初期化
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this)
        AppsFlyerLib.getInstance().start(this)

        // トークン取得
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) { // 失敗したら何もせず終了。
                // On failure the lambda just returns with no retry. On success the token is only
                // logged.
                return@OnCompleteListener
            }

            // トークン取得
            val token = task.result

            val msg = "InstanceID Token: $token"
            Log.d("debug", "token= $msg")
        })


        // スタート画面で認証チェック時にfalse:スタート画面発動時
        if (MyDatabaseAccesor.getInstance(this).isStarted()) {
            // 初期処理を実行
            init()
        } else {
            // 初回起動時
            showStartActivity()
        }
    }

    /**
     * Fills the lateinit tab arrays and the menu and header views, then loads the home page. It
     * runs from onCreate, or from the StartActivity result callback on first launch.
     */
    fun init() {
        // TABのコンテンツを表示するwebviewとswipeRefreshLayout
        webViews = arrayOf(findViewById(R.id.webview),findViewById(R.id.webview2),findViewById(R.id.webview3),findViewById(R.id.webview4),findViewById(R.id.webview5))
        // Must list layouts in the same order as webViews, so index i pairs each WebView with its
        // own refresh layout.
        swipeRefreshLayouts = arrayOf(findViewById(R.id.swipelayout),findViewById(R.id.swipelayout2),findViewById(R.id.swipelayout3),findViewById(R.id.swipelayout4),findViewById(R.id.swipelayout5))
        // Same view that onCreate already assigned, since webViews[0] is R.id.webview.
        activeWebView = webViews[0]
        // Remote WebView debugging is switched on only in debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)

        // 各ビューの共通設定
        for ((i, wv) in webViews.withIndex()) {
            // バックフォワード更新
            wv.evaluateJavascript("notificationBackForward(false, false)", null)
            // webViewの基本設定と、プラグイン設定
            defaultWebviewSetting(wv)

            // i is captured by the client, so tab i's callbacks always reach
            // swipeRefreshLayouts[i] and currentUrl[i].
            webViewRedirectBehavior(wv, i)

            // 動画対応のための修正（使用しない可能性あるが）
            wv.webChromeClient = object : WebChromeClient() {
                var videoCustomView: View? = null
                var activity: MainActivity? = this@MainActivity
                var point = Point()


                // 全画面表示用にFrameLayoutのレイアウトを設定
                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    super.onShowCustomView(view, callback)
                    // Treats the full-screen view as a FrameLayout and attaches the key listener
                    // to its first child.
                    val frameLayout = view as FrameLayout
                    val focusedChild = frameLayout.getChildAt(0)
                    val flp = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER
                    )
                    flp.setMargins(0, 0, 0, 0)
                    view.layoutParams = flp

                    // Consuming BACK key-down on the focused video child keeps back presses from
                    // reaching onBackPressed while the video is full screen.
                    focusedChild.setOnKeyListener { _: View?, keyCode: Int, event: KeyEvent ->
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                            return@setOnKeyListener true
                        }
                        false
                    }
                    // Kept so onHideCustomView can pass the same view to hideFullScreen for
                    // removal from the container.
                    videoCustomView = view
                    activity?.showFullScreen(view)
                }

                override fun onHideCustomView() {
                    super.onHideCustomView()
                    activity?.hideFullScreen(videoCustomView)
                    videoCustomView = null
                }
            }

            // 動画対応のための修正（使用しない可能性あるが）
            wv.settings.builtInZoomControls = true
            wv.settings.useWideViewPort = true
            wv.settings.displayZoomControls = false


            // UAにサフィックスを付与
            wv.settings.userAgentString =  wv.settings.userAgentString  + MyDatabaseAccesor.getInstance(this).getUserAgentSuffix()

            // 長押し設定
            wv.setOnLongClickListener(object : View.OnLongClickListener {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                override fun onLongClick(v: View?): Boolean {
                    return true
                }
            })
            wv.setLongClickable(false);
        }


        // メニュー初期化
        webViewMenu = findViewById(R.id.webviewMenu)
        // webViewの基本設定と、プラグイン設定
        defaultWebviewSetting(webViewMenu)
        // The menu and header pages are bundled assets loaded once, unlike the tabs, which load
        // remote pages.
        webViewMenu.loadUrl("file:///android_asset/menu.html")
        // 長押し設定
        webViewMenu.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })

        // ヘッダー初期化
        webViewHeader = findViewById(R.id.webviewHeader)
        // webViewの基本設定と、プラグイン設定
        defaultWebviewSetting(webViewHeader)
        webViewHeader.loadUrl("file:///android_asset/header.html")
        // 長押し設定
        webViewHeader.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })

        // ホーム初期化
        activeWebView.loadUrl(Config.HOME_URL)

        // リフレッシュリスナー設定
        for (swipe in swipeRefreshLayouts) {
            // One listener serves all five layouts. onRefresh always acts on activeWebView and
            // activeIndex, relying on only the active tab's layout being visible.
            swipe.setOnRefreshListener(this)
        }

        // プッシュ通知からのIntent復帰の場合の処理
        if (intent.hasExtra(Config.EXTRA_NOTIFICATION_KEY)) {
            val url = intent.getStringExtra(Config.EXTRA_NOTIFICATION_KEY)
            val targetKind = intent.getStringExtra(Config.EXTRA_NOTIFICATION_KEY_TARGET_KIND)
            if (url != null) {
                // Only targetKind "1" together with a home host stays in the app. For example,
                // kind "1" with another host, or any other kind, opens a Custom Tab instead.
                if (targetKind != "1" || !Config.isHomeHost(url)) {
                    // プッシュ通知のURLをブラウザ表示
                    showBrowser(url)
                } else {
                    // Loads into tab 0 whatever the index, replacing the Config.HOME_URL load
                    // started above. init() has just made tab 0 active.
                    webViews[0].loadUrl(url)
                }
            }
        }
    }

    // 動画対応のための修正（使用しない可能性あるが）
    fun showFullScreen(view: View?) {
        // Hides the status and navigation bars in sticky immersive mode, then shows the black
        // container and its backing above the tabs and adds the video view to it.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        val decorView = window.decorView
        decorView.systemUiVisibility =
            (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            )
        customViewContainerBack.visibility = View.VISIBLE
        customViewContainer.visibility = View.VISIBLE
        customViewContainer.setBackgroundColor(Color.BLACK)
        customViewContainer.bringToFront()
        customViewContainer.addView(view)
    }

    // 動画対応のための修正（使用しない可能性あるが）
    fun hideFullScreen(view: View?) {
        // Undoes showFullScreen: removes the view, hides both containers and clears the fullscreen
        // window flag.
        customViewContainer.removeView(view)
        customViewContainer.visibility = View.GONE
        customViewContainerBack.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        val decorView = window.decorView
        // Keeps only the stable and sticky flags, which brings the system bars back.
        decorView.systemUiVisibility =
            (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            )
    }

    override fun onRefresh() {
        // リフレッシュイベント
        activeWebView.reload()
        // reload() only starts the load, so the spinner stops right away instead of waiting for
        // the page to finish.
        swipeRefreshLayouts[activeIndex].isRefreshing = false
    }

    // 以下メニュー向け処理
    // モーダルを表示
    fun showModal(url: String) {
        // モーダルを表示
        val intent : Intent = Intent(application, ModalActivity::class.java)
        // ModalActivity receives the target through this extra. postModal adds a second extra
        // carrying a body.
        intent.putExtra(Config.MODAL_ACTIVITY_URL_PARAM, url)
        startActivity(intent)
    }

    // モーダルをPOSTでリクエスト発行
    fun postModal(url: String, jsonText: String) {
        // Builds a form-encoded body from the top-level JSON keys, in JSONObject's key order. For
        // example, {"a":1,"b":"x y"} gives a=1&b=x+y, and nested objects are encoded as their JSON
        // text. Malformed jsonText throws JSONException out of this call.
        var paramData : String = ""
        val intent: Intent = Intent(application, ModalActivity::class.java)
        intent.putExtra(Config.MODAL_ACTIVITY_URL_PARAM, url)
        // JSON形式の文字列からオブジェクトを取得します．
        val jsonObject = JSONObject(jsonText)
        // オブジェクトのキー名の一覧を取得します．
        val keys = jsonObject.keys()

        // 繰り返し処理をします．
        while(keys.hasNext()){
            val key = keys.next()
            val value = jsonObject.get(key)
            // The ampersand goes only before the second and later pairs, so an empty object
            // produces an empty body string.
            if(paramData != "") paramData = "$paramData&"
            paramData = "$paramData${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value.toString(), "UTF-8")}"
        }
        intent.putExtra(Config.MODAL_ACTIVITY_POST_URL_PARAM, paramData)
        startActivity(intent)
    }

    // スタートアクティビティ発動
    fun showStartActivity() {
        // スタートアクティビティを表示
        val intent : Intent = Intent(application, StartActivity::class.java)

        // スタートアクティビティの結果をコールバックする
        val requester = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // 処理結果がOKでデータがある時のみ初期化する
            if(result?.resultCode == Activity.RESULT_OK) {
                // init() runs only for RESULT_OK with a non-null data Intent. A cancelled or empty
                // result leaves the tab views without their setup.
                if (result.data != null) {
                    //　初期化処理
                    init()
                }
            }
        }

        // スタートアクティビティを起動する
        requester.launch(intent)
    }

    // 戻るボタンの動作変更
    override fun onBackPressed() {
        // 戻るボタンがwebviewに履歴を持っている場合は、戻るを優先する
        if (activeWebView.canGoBack()) {
            // Goes back only within the active tab, so history in hidden tabs is ignored. With no
            // history the task moves to the background instead of finishing, so the activity and
            // its WebViews stay alive.
            activeWebView.goBack()
        } else {
            // 履歴がない場合はアプリをバックグラウンドへ
            moveTaskToBack(true)
        }
    }

    // 以下WebViewInterfaceの実装

    // メニュー変更
    override fun changeMenu(index: Int) {
        // Posts to the UI thread, since everything here changes views. Every tab layout is hidden
        // first, then only the chosen one is shown.
        runOnUiThread(Runnable {
            var url = Config.MENU_PAGES[index]
            // 表示をアクティブWEBVIEWに変更
            activeWebView = webViews[index]
            // 全てのswipeRefreshLayoutsのvisibilityを非表示に
            for (swipe in swipeRefreshLayouts) {
                swipe.visibility = View.INVISIBLE
            }
            swipeRefreshLayouts[index].visibility = View.VISIBLE

            // URL読み込み
            if(activeIndex == index || activeWebView.url == null) {
                // The top page loads only when the active tab is tapped again or the chosen tab
                // has never loaded a page, so switching to a tab keeps its page. For example,
                // tapping tab 3 while on tab 0 loads MENU_PAGES[3] only the first time, and
                // tapping tab 3 again reloads its top page. Tab 2 gets a cid query parameter.
                if (index == 2) {
                    // IDパラメータを付与
                    val cid = MyDatabaseAccesor.getInstance(this).getCid()
                    activeWebView.loadUrl("$url?cid=${cid}")
                } else {
                    activeWebView.loadUrl(url)
                }
            }

            // 戻るボタンの表示更新
            headerUpdate(activeWebView.url)
            // 識別値変更
            activeIndex = index
        })
    }

    /**
     * Uses the same URL rule as changeMenu for the current tab but always loads, so tab 2 again
     * carries the cid parameter.
     */
    override fun gotoTop() {
        runOnUiThread(Runnable {
            // アクティブメニューのURLを取得
            var url = Config.MENU_PAGES[activeIndex]

            // 会員ページに関しては識別子付きのページを表示
            if (activeIndex == 2) {
                // IDパラメータを付与
                val cid = MyDatabaseAccesor.getInstance(this).getCid()
                activeWebView.loadUrl("$url?cid=${cid}")
            } else {
                activeWebView.loadUrl(url)
            }
        })
    }

    override fun gotoPaymentSite() {
        runOnUiThread(Runnable {
            // スパットコインダイレクトリンクの取得
            var spat4Url = MyDatabaseAccesor.getInstance(this).getSpat4Url(Config.PAYMENT_SITE)
            // The stored URL is built from Config.PAYMENT_SITE and opens in ModalActivity, not in
            // a tab.
            showModal(spat4Url)
        })
    }

    /**
     * Hides the header's bell badge before loading Config.BELL_URL into the current tab.
     * showBellBadge turns the badge back on.
     */
    override fun gotoBellSite() {
        runOnUiThread(Runnable {
            // バッジの状態を変更
            webViewHeader.evaluateJavascript("bellBadgeDisplay(false);", null)
            // リンクの読み込み
            activeWebView.loadUrl(Config.BELL_URL)
        })
    }

    override fun gotoBack() {
        runOnUiThread(Runnable {
            activeWebView.goBack()
        })
    }

    override fun showBellBadge() {
        runOnUiThread(Runnable {
            webViewHeader.evaluateJavascript("bellBadgeDisplay(true);", null)
        })
    }

    // JSONを指して、外部ブラウザ開くパターン
    override fun showBrowser(url: String) {
        // A Custom Tab opens outside the WebViews, so these URLs leave no entry in any tab's
        // history.
        runOnUiThread(Runnable {
            // chromeCustomTabを起動
            val customTabsIntent = CustomTabsIntent.Builder().build()
            customTabsIntent.launchUrl(this, Uri.parse(url))
        })
    }

    // スパット4を開く
    override fun gotoSpat4Site(suffixUrl: String) {
        runOnUiThread(Runnable {
            // 開催時のダイレクトリンク
            var spat4Url = MyDatabaseAccesor.getInstance(this).getSpat4Url(suffixUrl)

            // Uses the same lookup as gotoPaymentSite, but with a caller-supplied suffix in place
            // of Config.PAYMENT_SITE.
            showModal(spat4Url)
        })
    }

    // スパット4を開く
    override fun postSpat4Kaime(url: String, jsonText: String) {
        runOnUiThread(Runnable {
            // A JSONException from malformed jsonText is thrown here on the UI thread, and no
            // modal starts.
            postModal(url, jsonText)
        })
    }

}
