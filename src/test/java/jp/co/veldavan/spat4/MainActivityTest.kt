/*
 * Drives MainActivity and StartActivity through the page bridges, web view clients and shadows,
 * and asserts what the app does. Covered are the first run, tab loading and switching, header
 * scripts and actions, link routing to the modal or a Custom Tab, load errors, refresh, reload on
 * return, the back key, notification intents, full-screen video and the saved data store.
 */
package jp.co.veldavan.spat4

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {
    /**
     * The URL last given to loadUrl on that view.
     */
    private fun lastUrl(wv: WebView) = shadowOf(wv).lastLoadedUrl

    private fun assertCustomTab(activity: Activity, url: String) {
        // Consumes the next started intent. A Custom Tab shows as a VIEW intent for the URL that
        // carries the Custom Tabs session extra.
        val intent = nextStarted(activity)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    private fun assertModal(activity: Activity, url: String) {
        val intent = nextStarted(activity)!!
        // A modal is an explicit intent for ModalActivity with the URL in the
        // MODAL_ACTIVITY_URL_PARAM extra.
        assertEquals(ModalActivity::class.java.name, intent.component!!.className)
        assertEquals(url, intent.getStringExtra(Config.MODAL_ACTIVITY_URL_PARAM))
    }

    /**
     * A request with no URL; only isForMainFrame matters to the onReceivedError checks below.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = null
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun firstRunShowsStartScreenThenMainScreen() {
        val main = launch(MainActivity::class.java).get()
        // On the first start the started flag is not yet saved, so StartActivity is opened for a
        // result.
        val started = shadowOf(main).nextStartedActivityForResult!!
        assertEquals(StartActivity::class.java.name, started.intent.component!!.className)

        // Robolectric does not start the activity itself, so the test launches StartActivity with
        // that intent and later feeds its result back by hand.
        val start = launch(StartActivity::class.java, started.intent).get()
        val page = start.findViewById<WebView>(R.id.webview_start)
        assertEquals(Config.STARTED_SITE, lastUrl(page))
        assertTrue(page.settings.userAgentString.endsWith(" spat4app/2.0"))
        // Closing from the page marks the app started and finishes the screen with a result.
        bridge(page).closeOnboarding("")
        assertTrue(start.isFinishing)
        assertTrue(database.isStarted())
        // The home tab is expected to hold HOME_URL only after the result reaches MainActivity.
        shadowOf(main).receiveResult(started.intent, shadowOf(start).resultCode, shadowOf(start).resultIntent)
        assertEquals(Config.HOME_URL, lastUrl(main.webViews[0]))

        // a later start goes straight to the main screen
        val again = launch(MainActivity::class.java).get()
        // A second launch sees the started flag saved by the first, so nothing is started for a
        // result.
        assertNull(shadowOf(again).peekNextStartedActivityForResult())
        assertEquals(Config.HOME_URL, lastUrl(again.webViews[0]))
    }

    @Test
    fun mainScreenLoadsTabsMenuHeaderAndSwitchesTabs() {
        val main = launchMain()
        assertEquals(Config.HOME_URL, lastUrl(main.webViews[0]))
        assertEquals("file:///android_asset/menu.html", lastUrl(main.webViewMenu))
        assertEquals("file:///android_asset/header.html", lastUrl(main.webViewHeader))
        for (wv in main.webViews) assertTrue(wv.settings.userAgentString.endsWith(" spat4app/2.0"))
        for (wv in main.webViews) assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, wv.settings.mixedContentMode)
        // Web debugging must have been switched off explicitly: false, not left null.
        assertEquals(false, RecordingWebView.debugging)

        // The saved cid is added as a query to tab 2's start page, giving SPAT4_PP_URL plus
        // ?cid=c123.
        bridge(main.webViews[0]).setDataValue("cid", "c123")
        bridge(main.webViewMenu).menu(2)
        assertEquals(View.VISIBLE, main.swipeRefreshLayouts[2].visibility)
        // Switching shows the chosen tab's refresh layout and hides the others with INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, main.swipeRefreshLayouts[0].visibility)
        assertEquals(Config.SPAT4_PP_URL + "?cid=c123", lastUrl(main.webViews[2]))
    }

    @Test
    fun tabLoadsOnFirstShowAndReTapOnly() {
        val main = launchMain()
        bridge(main.webViewMenu).menu(1)
        // The first menu(1) loads MENU_PAGES[1]. Switching away and back keeps the page the tab
        // had reached, and tapping the active tab again reloads its start page.
        assertEquals(Config.MENU_PAGES[1], lastUrl(main.webViews[1]))
        main.webViews[1].loadUrl("https://www.nankankeiba.com/race")
        bridge(main.webViewMenu).menu(0)
        bridge(main.webViewMenu).menu(1)
        assertEquals("https://www.nankankeiba.com/race", lastUrl(main.webViews[1]))
        bridge(main.webViewMenu).menu(1)
        assertEquals(Config.MENU_PAGES[1], lastUrl(main.webViews[1]))
    }

    @Test
    fun headerActions() {
        val main = launchMain()
        val header = bridge(main.webViewHeader)
        val scripts = web(main.webViewHeader).scripts

        // Header state goes to the header page as scripts, so the last recorded script shows the
        // latest change.
        header.showBellBadge()
        assertEquals("bellBadgeDisplay(true);", scripts.last())
        header.gotoBellSite()
        // Opening the bell site clears the badge and loads BELL_URL in the home tab.
        assertEquals("bellBadgeDisplay(false);", scripts.last())
        assertEquals(Config.BELL_URL, lastUrl(main.webViews[0]))
        header.gotoTop()
        assertEquals(Config.HOME_URL, lastUrl(main.webViews[0]))
        shadowOf(main.webViews[0]).setCanGoBack(true)
        header.gotoBack()
        assertEquals(1, shadowOf(main.webViews[0]).goBackInvocations)

        database.setSpat4Subdomain("sp1")
        header.gotoPaymentSite()
        assertModal(main, "https://sp1" + Config.PAYMENT_SITE)
        header.gotoSpat4Site(".spat4.jp/keiba/pc?HANDLERR=P001S")
        assertModal(main, "https://sp1.spat4.jp/keiba/pc?HANDLERR=P001S")

        bridge(main.webViews[0]).setDataValue("cid", "c9")
        bridge(main.webViewMenu).menu(2)
        main.webViews[2].loadUrl("https://www.spat4pp.jp/spat4/pp/other")
        // gotoTop on tab 2 returns to its start page, which carries the cid: SPAT4_PP_URL?cid=c9.
        header.gotoTop()
        assertEquals(Config.SPAT4_PP_URL + "?cid=c9", lastUrl(main.webViews[2]))
    }

    @Test
    fun headerFollowsThePageShown() {
        val main = launchMain()
        val client = shadowOf(main.webViews[0]).webViewClient
        val scripts = web(main.webViewHeader).scripts
        shadowOf(main.webViews[0]).setCanGoBack(true)
        client.onPageStarted(main.webViews[0], "https://www.nankankeiba.com/", null)
        // On each page start, three scripts are sent in this order. An outside page with history
        // shows the arrow and hides the payment and bell items; the bell page with no history does
        // the opposite.
        assertEquals(
            listOf("arrowDisplay(true);", "paymentSiteDisplay(false);", "bellSiteDisplay(false);"),
            scripts.takeLast(3),
        )
        shadowOf(main.webViews[0]).setCanGoBack(false)
        client.onPageStarted(main.webViews[0], Config.BELL_URL, null)
        assertEquals(
            listOf("arrowDisplay(false);", "paymentSiteDisplay(true);", "bellSiteDisplay(true);"),
            scripts.takeLast(3),
        )
    }

    @Test
    fun linksInTabsAreRouted() {
        val main = launchMain()
        val tab = main.webViews[0]
        val client = shadowOf(tab).webViewClient

        // Links that match isSPAT4 open in the modal, while browser links and PDFs open in a
        // Custom Tab. Each of these returns true, so the tab does not load them itself.
        assertTrue(client.shouldOverrideUrlLoading(tab, "https://www.spat4.jp/keiba/pc?HANDLERR=P001S"))
        assertModal(main, "https://www.spat4.jp/keiba/pc?HANDLERR=P001S")
        assertTrue(client.shouldOverrideUrlLoading(tab, "https://batachi.horse/news"))
        assertCustomTab(main, "https://batachi.horse/news")
        assertTrue(client.shouldOverrideUrlLoading(tab, "https://files.example/guide.pdf"))
        assertCustomTab(main, "https://files.example/guide.pdf")
        assertFalse(client.shouldOverrideUrlLoading(tab, Config.HOME_HOST + "/race"))
        // Every helper above consumed its intent, so null here means the home-host link, which
        // returned false, started nothing.
        assertNull(nextStarted(main))

        // An error on a request that is not for the main frame leaves the tab on HOME_URL; a
        // main-frame error loads the bundled error page.
        client.onReceivedError(tab, request(false), null)
        assertEquals(Config.HOME_URL, lastUrl(tab))
        client.onReceivedError(tab, request(true), null)
        assertEquals("file:///android_asset/error/error.html", lastUrl(tab))

        bridge(main.webViewMenu).menu(1)
        val second = shadowOf(main.webViews[1]).webViewClient
        second.onPageStarted(main.webViews[1], "https://www.nankankeiba.com/race", null)
        // Pull-to-refresh is off on an outside page and turns back on when HOME_URL starts.
        assertFalse(main.swipeRefreshLayouts[1].isEnabled)
        second.onPageStarted(main.webViews[1], Config.HOME_URL, null)
        assertTrue(main.swipeRefreshLayouts[1].isEnabled)

        second.onPageFinished(main.webViews[1], "https://umakyun-live.com/live")
        // When a page matching isUmakyun finishes, window.open is replaced so that it returns the
        // current window.
        assertEquals("window.open = function() {return window}", web(main.webViews[1]).scripts.last())
    }

    @Test
    fun refreshResumeAndBackKey() {
        database.started()
        val controller = launch(MainActivity::class.java)
        val main = controller.get()
        val home = shadowOf(main.webViews[0])
        // Counts are taken relative to reloads already made during launch.
        val reloads = home.reloadInvocations

        main.swipeRefreshLayouts[0].isRefreshing = true
        // onRefresh reloads the shown tab and ends the refresh indicator.
        main.onRefresh()
        assertEquals(reloads + 1, home.reloadInvocations)
        assertFalse(main.swipeRefreshLayouts[0].isRefreshing)

        toBackgroundAndBack(controller)
        // Coming back reloads the home tab while it shows the home page, raising the count to
        // reloads + 2, but not once it shows BELL_URL.
        assertEquals(reloads + 2, home.reloadInvocations)
        main.webViews[0].loadUrl(Config.BELL_URL)
        toBackgroundAndBack(controller)
        assertEquals(reloads + 2, home.reloadInvocations)

        home.setCanGoBack(true)
        // Back goes back in the tab while it can; otherwise the task moves to the background and
        // the activity is not finished.
        main.onBackPressed()
        assertEquals(1, home.goBackInvocations)
        assertFalse(shadowOf(main).isTaskMovedToBack)
        home.setCanGoBack(false)
        main.onBackPressed()
        assertTrue(shadowOf(main).isTaskMovedToBack)

        // a screen the system recreated no longer reloads on the app's return; the new one does
        main.webViews[0].loadUrl(Config.HOME_URL)
        // recreate destroys this instance and builds a new one with new web views, which
        // controller.get() then returns.
        controller.recreate()
        toBackgroundAndBack(controller)
        assertEquals(reloads + 2, home.reloadInvocations)
        assertEquals(1, shadowOf(controller.get().webViews[0]).reloadInvocations)
    }

    @Test
    fun openedFromNotification() {
        // A notification URL with target kind 1 opens in the home tab when it is BELL_URL. For an
        // outside URL, the home tab shows HOME_URL and the URL opens in a Custom Tab.
        val inTab = Intent(app, MainActivity::class.java)
            .putExtra(Config.EXTRA_NOTIFICATION_KEY, Config.BELL_URL)
            .putExtra(Config.EXTRA_NOTIFICATION_KEY_TARGET_KIND, "1")
        val main = launchMain(inTab)
        assertEquals(Config.BELL_URL, lastUrl(main.webViews[0]))
        assertNull(nextStarted(main))

        val outside = Intent(app, MainActivity::class.java)
            .putExtra(Config.EXTRA_NOTIFICATION_KEY, "https://www.nankankeiba.com/news")
            .putExtra(Config.EXTRA_NOTIFICATION_KEY_TARGET_KIND, "1")
        val second = launchMain(outside)
        assertEquals(Config.HOME_URL, lastUrl(second.webViews[0]))
        assertCustomTab(second, "https://www.nankankeiba.com/news")
    }

    @Test
    fun fullScreenVideoInTab() {
        val main = launchMain()
        // Runs the shared full-screen check with the main screen's container and its backing.
        assertFullScreenVideo(main.webViews[0], main.customViewContainer, main.customViewContainerBack)
    }

    @Test
    fun webDataStore() {
        val main = launchMain()
        val store = bridge(main.webViews[0])
        // Values are stored in the SAVEDATA preferences, and an unknown key reads as an empty
        // string, not null.
        store.setDataValue("cid", "c42")
        assertEquals("c42", store.getDataValue("cid"))
        assertEquals("c42", app.getSharedPreferences("SAVEDATA", 0).getString("cid", null))
        assertEquals("", store.getDataValue("unknown"))
    }
}
