/*
 * Shows the first-run page in a web view. When the page calls closeOnboarding or gotoMainPage, the
 * app is marked started and the screen finishes with RESULT_OK for the activity that started it.
 */
package jp.co.veldavan.spat4

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

// 初回起動時のスタート画面
class StartActivity : MyBaseActivity(), WebViewInterface {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        supportActionBar!!.hide()

        webView = findViewById(R.id.webview_start)
        defaultWebviewSetting(webView)
        webView.settings.userAgentString =
            webView.settings.userAgentString + MyDatabaseAccesor.getInstance(this).getUserAgentSuffix()
        webView.loadUrl(Config.STARTED_SITE)
    }

    override fun closeOnboarding() {
        gotoMainPage()
    }

    // 起動済みにしてメイン画面へ戻る
    override fun gotoMainPage() {
        // Calls from the page may arrive off the UI thread, so the database write, the result and
        // finish are posted to it together.
        runOnUiThread {
            MyDatabaseAccesor.getInstance(this).started()
            setResult(RESULT_OK, Intent())
            finish()
        }
    }
}
