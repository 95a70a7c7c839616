/*
 * Shows a modal web view of the URL passed in the intent extras, with a second web view above it
 * that loads a local header page. After each page finishes, the header's back arrow is shown or
 * hidden. A tapped link stays in the modal only for a SPAT4 host not on the exclusion list, and
 * all other links open in a Custom Tab. The SPAT4 subdomain of each followed link, and of the last
 * URL at destroy, is saved through MyDatabaseAccesor. The chrome client moves fullscreen video
 * views into customViewContainer. The WebViewInterface methods run their web view work inside
 * runOnUiThread.
 */
package jp.co.veldavan.spat4

import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout

class ModalActivity : MyBaseActivity(), WebViewInterface {
    lateinit var webView: WebView
    lateinit var webViewHeader: WebView

    /**
     * customViewContainer holds the fullscreen video view; customViewContainerBack is shown and
     * hidden together with it.
     */
    lateinit var customViewContainer: FrameLayout
    lateinit var customViewContainerBack: FrameLayout

    override fun onDestroy() {
        super.onDestroy()
        // A null url becomes the text "null", which has no "spat4.jp", so nothing is saved.
        val currentUrl = webView.url.toString()
        Log.d("debug", "URL===================" + webView.url)
        updateSpat4Domain(currentUrl)
    }

    fun updateSpat4Domain(url: String) {
        if (url.contains("spat4.jp")) {
            val res = Regex("^https://(.*?)\\.spat4.jp.*").find(url)
            res?.let {
                // Only index 1, the first capture group, is saved; index 0 is the whole match.
                it.groups.forEachIndexed { index, group ->
                    if (index == 1) {
                        MyDatabaseAccesor.getInstance(this).setSpat4Subdomain(
                            group?.value.toString(),
                        )
                    }
                }
            }
        }
    }

    /**
     * The window flag plus immersive sticky flags hide the status and navigation bars before the
     * black container comes to the front with the video view. hideFullScreen undoes these steps.
     */
    fun showFullScreen(view: View?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) // 全画面表示
        val decorView: View = window.decorView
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

    /**
     * The view comes out first and both containers are hidden. Only IMMERSIVE_STICKY and
     * LAYOUT_STABLE are left set, so the bars show again.
     */
    fun hideFullScreen(view: View?) {
        customViewContainer.removeView(view)
        customViewContainer.visibility = View.GONE
        customViewContainerBack.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) // 全画面表示を解除
        val decorView: View = window.decorView
        decorView.systemUiVisibility =
            (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modal)

        // Both extras are optional. Without url the activity finishes, and when postUrl is also
        // present, its string's bytes become the POST body.
        val url = this.getIntent().getStringExtra(Config.MODAL_ACTIVITY_URL_PARAM)
        val postUrl = this.getIntent().getStringExtra(Config.MODAL_ACTIVITY_POST_URL_PARAM)

        this.webView = this.findViewById(R.id.modalWebview)
        this.webViewHeader = this.findViewById(R.id.modalWebviewHeader)

        supportActionBar!!.hide()

        defaultWebviewSetting(webView)
        defaultWebviewSetting(webViewHeader)

        webViewHeader.loadUrl("file:///android_asset/modal_header.html")
        webViewHeader.setOnLongClickListener { true }

        // Only the main web view gets the stored suffix appended to its default user agent; the
        // header keeps the default.
        webView.settings.userAgentString =
            webView.settings.userAgentString + MyDatabaseAccesor.getInstance(this).getUserAgentSuffix()
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        if (null != url) {
            if (null != postUrl) {
                webView.postUrl(url, postUrl.toByteArray())
            } else {
                webView.loadUrl(url)
            }
        } else {
            // finish() does not end onCreate, so the setup below still runs.
            finish()
        }

        customViewContainer = findViewById(R.id.customViewContainerModal)
        customViewContainerBack = findViewById(R.id.customViewContainerBackModal)

        val realSize = Point()
        window.windowManager.defaultDisplay?.getRealSize(realSize)

        // Width comes from the real display height and height from its width: on a 1080x2400
        // display the container is 2200 wide and 1085 tall.
        var lp: ConstraintLayout.LayoutParams =
            ConstraintLayout.LayoutParams(
                realSize.y - 200,
                realSize.x + 5,
            )
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        lp.setMargins(0, 0, 0, 0)
        customViewContainer.setLayoutParams(lp)

        webView.webViewClient =
            object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String,
                ): Boolean {
                    // A URL loads here, after its subdomain is saved, only when it is on a SPAT4
                    // host and not excluded. Returning true means the web view never loads the URL
                    // by itself, so every other link goes to a Custom Tab.
                    if (!Config.isSPAT4Exclusion(url) && Config.isSPAT4(url)) {
                        updateSpat4Domain(url)
                        webView.loadUrl(url)
                    } else {
                        showBrowser(url)
                    }
                    return true
                }

                override fun onPageFinished(
                    view: WebView?,
                    url: String?,
                ) {
                    super.onPageFinished(view, url)
                    // arrowDisplay is called in the header page and is passed whether the main web
                    // view has history to go back to.
                    if (webView.canGoBack()) {
                        webViewHeader.evaluateJavascript("arrowDisplay(true);", null)
                    } else {
                        webViewHeader.evaluateJavascript("arrowDisplay(false);", null)
                    }
                }
            }

        webView.webChromeClient =
            object : WebChromeClient() {
                var videoCustomView: View? = null
                var activity: ModalActivity? = this@ModalActivity

                override fun onShowCustomView(
                    videoCustomView: View?,
                    callback: WebChromeClient.CustomViewCallback?,
                ) {
                    super.onShowCustomView(videoCustomView, callback)
                    val frameLayoutParams: FrameLayout.LayoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER,
                        )
                    frameLayoutParams.setMargins(0, 0, 0, 0)
                    (videoCustomView as FrameLayout).layoutParams = frameLayoutParams
                    // On the video's first child, the back key consumes only ACTION_DOWN;
                    // ACTION_UP returns false.
                    val content: View = videoCustomView.getChildAt(0)
                    content.setOnKeyListener(
                        View.OnKeyListener { view, keyCode, keyEvent ->
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return@OnKeyListener (
                                    keyEvent.action == KeyEvent.ACTION_DOWN
                                )
                            }
                            false
                        },
                    )
                    // The view is kept so onHideCustomView removes the same view from the
                    // container.
                    this.videoCustomView = videoCustomView
                    activity?.showFullScreen(videoCustomView)
                }

                override fun onHideCustomView() {
                    super.onHideCustomView()
                    activity?.hideFullScreen(videoCustomView)
                    videoCustomView = null
                }
            }
    }

    /**
     * Instead of loading BELL_URL, this goes back one step in the main web view's history.
     */
    override fun gotoBellSite() {
        runOnUiThread {
            webView.goBack()
        }
    }

    override fun changeMenu(index: Int) {
    }

    override fun gotoSpat4Site(suffixUrl: String) {
        runOnUiThread {
            webView.loadUrl(MyDatabaseAccesor.getInstance(this).getSpat4Url(suffixUrl))
        }
    }

    /**
     * Loads the URL that getSpat4Url returns for the SPAT4 menu suffix.
     */
    override fun gotoTop() {
        runOnUiThread {
            webView.loadUrl(
                MyDatabaseAccesor.getInstance(this).getSpat4Url(".spat4.jp/keiba/pc?HANDLERR=S100S"),
            )
        }
    }

    /**
     * Closes the modal; onDestroy then saves the subdomain of the page shown last.
     */
    override fun gotoBack() {
        finish()
    }

    override fun showBellBadge() {
    }

    override fun showBrowser(url: String) {
        runOnUiThread {
            val customTabsIntent: CustomTabsIntent =
                CustomTabsIntent.Builder().build()
            customTabsIntent.launchUrl(this, Uri.parse(url))
        }
    }

    override fun gotoPaymentSite() {
    }
}
