/*
 * Plays a first start and prints each step rather than asserting. It shows the channels
 * MyApplication made, the onboarding page and its result, the URLs each web view ends on, a menu
 * switch, and a return to the foreground that sends the app-open report.
 */
package jp.co.veldavan.spat4

import android.app.NotificationManager
import org.junit.Test
import org.robolectric.Shadows.shadowOf

// Not a test: starts the app in its host here (Robolectric) as a user's first start, and prints
// what it did. Left out of the suite; run it with `mvn test -Dtest=StartApp`.
class StartApp : AppTest() {
    @Test
    fun start() {
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels
        println("MyApplication: version ${database.getAppVersion()}, channels ${channels.map { it.id }}")
        val controller = launch(MainActivity::class.java)
        val main = controller.get()
        val onboarding = shadowOf(main).nextStartedActivityForResult
        // Null when the started flag was already saved, and then onboarding is skipped.
        if (onboarding != null) {
            val startController = launch(StartActivity::class.java, onboarding.intent)
            val start = startController.get()
            val page = start.webView
            println("first run: StartActivity shows ${shadowOf(page).lastLoadedUrl}")
            bridge(page).closeOnboarding("") // what the start page does when it is done
            println("start page closed: started=${database.isStarted()}, result ${shadowOf(start).resultCode}")
            // Finishing alone does not deliver the result to MainActivity, so the result is read
            // from the shadow and handed over by hand.
            startController.pause().stop().destroy() // the host ends the finished start screen
            shadowOf(main).receiveResult(onboarding.intent, shadowOf(start).resultCode, shadowOf(start).resultIntent)
        }
        println("MainActivity: header ${shadowOf(main.webViewHeader).lastLoadedUrl}, menu ${shadowOf(main.webViewMenu).lastLoadedUrl}")
        for ((i, wv) in main.webViews.withIndex()) {
            println("tab $i: ${wv.url} (user agent ends '${wv.settings.userAgentString.takeLast(13)}')")
        }
        bridge(main.webViewMenu).menu(1)
        println("menu(1): tab ${main.activeIndex} shows ${main.webViews[1].url}")
        bridge(main.webViews[0]).setDataValue("cid", "demo-cid") // as the site saves it
        toBackgroundAndBack(controller)
        println("back in the foreground: app-open report for demo-cid sent to ${System.getProperty("spat4.api_url") ?: Config.API_URL}")
        // The report is sent from a background thread, so this waits two seconds before the test
        // ends.
        Thread.sleep(2000)
    }
}
