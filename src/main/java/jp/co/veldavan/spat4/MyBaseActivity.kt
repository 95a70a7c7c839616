/*
 * Base activity for screens that host a WebView. defaultWebviewSetting prepares a given WebView
 * and binds a MyJavaScript instance to it under the name "androidNative". Page scripts call that
 * object, and it forwards each call back to this activity through WebViewInterface. The base
 * overrides throw NotImplementedError, so a subclass must override every action its pages call.
 */
package jp.co.veldavan.spat4

import android.graphics.Color
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

open class MyBaseActivity : AppCompatActivity(), WebViewInterface {
    fun defaultWebviewSetting(wv: WebView) {
        // A fully transparent background lets the activity's own background show until the page
        // paints.
        wv.setBackgroundColor(Color.parseColor("#00000000"));
        // WebViewのオプション設定
        wv.settings?.javaScriptEnabled = true // JavaScriptを有効化

        // The true argument also clears disk-cached files, so every WebView set up here loads its
        // resources from the network again.
        wv.clearCache(true) // キャッシュをクリア

        // スクロールバーを非表示
        wv.isVerticalScrollBarEnabled = false
        wv.isHorizontalScrollBarEnabled = false
        wv.settings?.allowFileAccess = false
        wv.settings?.allowFileAccessFromFileURLs = true
        val database =
            MyDatabaseAccesor.getInstance(this).database
        // The bridge object is injected for pages loaded after this call, so this method must run
        // before loadUrl.
        wv.addJavascriptInterface(MyJavaScript(this, database), "androidNative")

        // リソース（画像)を強制的に読み込む
        wv.getSettings().setLoadsImagesAutomatically(true)
        wv.getSettings().setBlockNetworkImage(false)
        wv.getSettings().setDomStorageEnabled(true)
        // With this mode, an https page will not load any http subresources.
        wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /**
     * Bridge calls reach these methods on the WebView's JavaScript thread, so an override that
     * touches views must post its work to the main thread.
     */
    override fun changeMenu(index: Int) {
        TODO("Not yet implemented")
    }

    override fun gotoPaymentSite() {
        TODO("Not yet implemented")
    }

    override fun gotoBellSite() {
        TODO("Not yet implemented")
    }

    override fun gotoBack() {
        TODO("Not yet implemented")
    }

    override fun showBellBadge() {
        TODO("Not yet implemented")
    }

    override fun showBrowser(url: String) {
        TODO("Not yet implemented")
    }

    override fun gotoMainPage() {
        TODO("Not yet implemented")
    }

    override fun gotoSpat4Site(suffixUrl: String) {
        TODO("Not yet implemented")
    }

    override fun closeOnboarding() {
        TODO("Not yet implemented")
    }

    override fun gotoTop() {
        TODO("Not yet implemented")
    }

    override fun postSpat4Kaime(url: String, jsonText: String) {
        TODO("Not yet implemented")
    }
}
