/*
 * Declares the native actions that page JavaScript triggers through MyJavaScript, one method per
 * bridge call, implemented by MyBaseActivity subclasses.
 */
package jp.co.veldavan.spat4

// WebViewから呼び出されるインターフェース群
interface WebViewInterface {
    fun changeMenu(index: Int)

    fun gotoPaymentSite()

    fun gotoBellSite()

    fun gotoBack()

    fun showBellBadge()

    fun showBrowser(url: String)

    fun gotoMainPage()

    fun gotoSpat4Site(suffixUrl: String)

    fun closeOnboarding()

    fun gotoTop()

    fun postSpat4Kaime(url : String, jsonText: String)
}
