/*
 * Covers ModalActivity. It loads its URL by GET from the intent, or by POST when the main screen
 * passes form data. The tests also check link routing inside the modal, header actions, closing
 * and full-screen video. The subdomain saved from modal pages is read back through getSpat4Url.
 */
package jp.co.veldavan.spat4

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ModalActivityTest : AppTest() {
    private val page = "https://sp1.spat4.jp/keiba/pc?HANDLERR=P001S"

    private fun modal(url: String) = launch(
        ModalActivity::class.java,
        Intent(app, ModalActivity::class.java).putExtra(Config.MODAL_ACTIVITY_URL_PARAM, url),
    )

    @Test
    fun loadsByGetOrByPostFromTheMainScreen() {
        val get = modal(page).get()
        assertEquals(page, shadowOf(get.webView).lastLoadedUrl)
        assertEquals("file:///android_asset/modal_header.html", shadowOf(get.webViewHeader).lastLoadedUrl)
        assertTrue(get.webView.settings.userAgentString.endsWith(" spat4app/2.0"))
        assertEquals(false, RecordingWebView.debugging)

        val main = launchMain()
        // postSpat4Kaime takes a URL and a flat JSON object. The modal posts the object as
        // key=value pairs joined by &, in the object's order, and loads nothing by GET.
        bridge(main.webViews[0]).postSpat4Kaime(
            "https://www.spat4.jp/keiba/pc",
            """{"HANDLERR":"NS30S","WDR":1002}""",
        )
        val post = launch(ModalActivity::class.java, nextStarted(main)).get()
        assertEquals("https://www.spat4.jp/keiba/pc HANDLERR=NS30S&WDR=1002", web(post.webView).posted)
        assertNull(shadowOf(post.webView).lastLoadedUrl)
    }

    @Test
    fun linksInTheModal() {
        val modal = modal(page).get()
        val client = shadowOf(modal.webView).webViewClient
        // A link to another subdomain stays and loads in the modal and saves that subdomain, so
        // URLs built later use sp2.
        assertTrue(client.shouldOverrideUrlLoading(modal.webView, "https://sp2.spat4.jp/keiba/pc?HANDLERR=S100S"))
        assertEquals("https://sp2.spat4.jp/keiba/pc?HANDLERR=S100S", shadowOf(modal.webView).lastLoadedUrl)
        assertEquals("https://sp2.spat4.jp/x", database.getSpat4Url(".spat4.jp/x"))
        assertNull(nextStarted(modal))

        // Excluded hosts and outside hosts leave the modal as VIEW intents, and the modal page
        // stays as it was.
        for (url in listOf("https://netbank.spat4.jp/login", "https://www.example.com/")) {
            assertTrue(client.shouldOverrideUrlLoading(modal.webView, url))
            assertEquals(url, nextStarted(modal)!!.dataString)
        }
        assertEquals("https://sp2.spat4.jp/keiba/pc?HANDLERR=S100S", shadowOf(modal.webView).lastLoadedUrl)
    }

    @Test
    fun headerActionsAndClosing() {
        val controller = modal(page)
        val modal = controller.get()
        val header = bridge(modal.webViewHeader)

        shadowOf(modal.webView).setCanGoBack(true)
        // A finished page with history shows the back arrow in the header.
        shadowOf(modal.webView).webViewClient.onPageFinished(modal.webView, page)
        assertEquals("arrowDisplay(true);", web(modal.webViewHeader).scripts.last())
        // In the modal, the bell action is the one that goes back in history.
        header.gotoBellSite()
        assertEquals(1, shadowOf(modal.webView).goBackInvocations)
        // Top and site actions use the saved subdomain, still the default www here, because
        // loading the sp1 start page did not change it.
        header.gotoTop()
        assertEquals("https://www.spat4.jp/keiba/pc?HANDLERR=S100S", shadowOf(modal.webView).lastLoadedUrl)
        header.gotoSpat4Site(".spat4.jp/keiba/pc?HANDLERR=P002S")
        assertEquals("https://www.spat4.jp/keiba/pc?HANDLERR=P002S", shadowOf(modal.webView).lastLoadedUrl)

        modal.webView.loadUrl("https://sp3.spat4.jp/keiba/pc")
        // In the modal, gotoBack closes the screen.
        header.gotoBack()
        assertTrue(modal.isFinishing)
        controller.pause().stop().destroy()
        // After closing, the subdomain of the page the modal last showed, sp3, is saved for later
        // URLs.
        assertEquals("https://sp3.spat4.jp/x", database.getSpat4Url(".spat4.jp/x"))
    }

    @Test
    fun fullScreenVideoInModal() {
        val modal = modal(page).get()
        assertFullScreenVideo(modal.webView, modal.customViewContainer, modal.customViewContainerBack)
    }
}
