/*
 * This is the object that MyBaseActivity exposes to page JavaScript as "androidNative". Two
 * methods read and write arbitrary string keys in the same SharedPreferences file that
 * MyDatabaseAccesor uses. The rest forward straight to the hosting activity's WebViewInterface
 * methods. All of them run on the WebView's JavaScript thread, not the main thread.
 */
package jp.co.veldavan.spat4

import android.content.SharedPreferences
import android.webkit.JavascriptInterface

class MyJavaScript(private val context: MyBaseActivity, private val sharedPreferences: SharedPreferences) {

    /**
     * setDataValue
     * @param key String
     * @param value String
     * SharedPreferencesに受け取った値でデータ保存します
     */
    @JavascriptInterface
    fun setDataValue(key: String, value: String) {
        // Any key can be written, including ones that MyDatabaseAccesor reads, such as cid or
        // spat4_subdomain.
        sharedPreferences.edit().putString(key, value).commit()

    }

    @JavascriptInterface
    fun getDataValue(key: String): String? {
        // Returns "" when the key has never been stored.
        return sharedPreferences.getString(key, "")
    }

    @JavascriptInterface
    fun menu(index: Int) {
        context.changeMenu(index)
    }

    @JavascriptInterface
    fun gotoPaymentSite() {
        context.gotoPaymentSite();
    }

    @JavascriptInterface
    fun gotoBellSite() {
        context.gotoBellSite();
    }

    @JavascriptInterface
    fun gotoBack() {
        context.gotoBack();
    }

    @JavascriptInterface
    fun showBellBadge() {
        // ベルにバッジを表示する
        context.showBellBadge()
    }

    @JavascriptInterface
    fun showBrowser(url: String) {

        context.showBrowser(url);
    }

    @JavascriptInterface
    fun gotoMainPage() {
        context.gotoMainPage();
    }

    @JavascriptInterface
    fun gotoSpat4Site(suffixUrl : String) {
        context.gotoSpat4Site(suffixUrl);
    }

    @JavascriptInterface
    fun closeOnboarding(dummy : String) {
        context.closeOnboarding();
    }

    @JavascriptInterface
    fun gotoTop() {
        context.gotoTop()
    }

    @JavascriptInterface
    fun postSpat4Kaime(url: String, jsonText: String) {
        context.postSpat4Kaime(url, jsonText)
    }

}
