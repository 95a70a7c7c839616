/*
 * Starts the app with no network and checks its startup. The attribution library writes its
 * first_launch preference, the push-token request fails, and the main screen still reaches RESUMED
 * with the home page loaded.
 */
package jp.co.veldavan.spat4

import android.os.Looper
import androidx.lifecycle.Lifecycle
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

// Its own class, so that AppsFlyer's process-wide instance starts here first (surefire forks per class).
class AttributionTest : AppTest() {
    @Test
    fun attributionAndPushTokenRunAtStartOffline() {
        val main = launchMain()
        assertTrue(app.getSharedPreferences("appsflyer-data", 0).contains("first_launch"))
        val token = FirebaseMessaging.getInstance().token
        // Waits at most about 20 seconds, 100 tries of 200 ms, for the token task to complete.
        repeat(100) { if (!token.isComplete) Thread.sleep(200) }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle() // the app's token listener runs on the failed request
        assertFalse(token.isSuccessful)
        assertEquals(Lifecycle.State.RESUMED, main.lifecycle.currentState)
        assertEquals(Config.HOME_URL, shadowOf(main.webViews[0]).lastLoadedUrl)
    }
}
