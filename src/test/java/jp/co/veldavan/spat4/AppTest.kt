/*
 * Base for the Robolectric tests. launch creates the manifest's content providers before the first
 * activity of each test and builds activities to the resumed state, and the helpers reach shadows,
 * bridges and started intents. RecordingWebView replaces the WebView shadow, so tests can read
 * scripts, posts and the debugging switch. After each test, newProcess resets statics that would
 * otherwise carry over to the next test in the same JVM.
 */
package jp.co.veldavan.spat4

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

// Robolectric's WebView shadow, also keeping every script run on the page, the last POST and
// whether remote debugging of web views was last switched on.
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * Every script evaluated on this view, oldest first; tests read the last entries.
     */
    val scripts = mutableListOf<String>()
    /**
     * Set by postUrl as the URL, a space, then the body as text; it stays null when nothing was
     * posted.
     */
    var posted: String? = null

    companion object {
        /**
         * Shared by all web views and not cleared by newProcess; it is null until the app first
         * calls the method.
         */
        var debugging: Boolean? = null

        /**
         * setWebContentsDebuggingEnabled is static on WebView, so its shadow sits in the companion
         * and is exposed as a Java static.
         */
        @Suppress("ACCIDENTAL_OVERRIDE")
        @Implementation
        @JvmStatic
        fun setWebContentsDebuggingEnabled(enabled: Boolean) {
            debugging = enabled
        }
    }

    @Implementation
    public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, callback)
    }

    @Implementation
    fun postUrl(url: String, postData: ByteArray) {
        // Only records the URL and body; the page is not loaded.
        posted = url + " " + String(postData)
    }
}

// The app as its host starts it: MyApplication, the manifest's providers, then the activities.
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as MyApplication
    val database get() = MyDatabaseAccesor.getInstance(app)
    /**
     * JUnit makes a new instance for each test method, so the providers are set up once per test,
     * on its first launch.
     */
    private var providersCreated = false

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        if (!providersCreated) {
            // FirebaseInitProvider sets up the default FirebaseApp, and
            // ProcessLifecycleOwnerInitializer starts the process lifecycle owner that
            // toBackgroundAndBack drives.
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
            providersCreated = true
        }
        // setup runs create, start, postCreate, resume and visible, so the activity comes back
        // resumed.
        return Robolectric.buildActivity(type, intent).setup()
    }

    fun launchMain(intent: Intent? = null): MainActivity {
        // Marks the first run done, so MainActivity opens without StartActivity.
        database.started()
        return launch(MainActivity::class.java, intent).get()
    }

    // The user leaves the app and comes back to it.
    fun toBackgroundAndBack(controller: ActivityController<*>) {
        controller.pause()
        // ProcessLifecycleOwner sends its pause and stop only after a short delay on the main
        // looper. Idling a second lets them out, so the process counts as backgrounded before the
        // restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.stop().restart().resume()
    }

    /**
     * Throws when the view has no interface registered under androidNative.
     */
    fun bridge(wv: WebView) = shadowOf(wv).getJavascriptInterface("androidNative") as MyJavaScript

    fun web(wv: WebView): RecordingWebView = Shadow.extract(wv)

    /**
     * Robolectric pops the intent, so each call gives the next started activity, or null when none
     * is left.
     */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    // A page's video goes full screen in the container, over its backing, and comes back.
    fun assertFullScreenVideo(page: WebView, container: FrameLayout, back: FrameLayout) {
        val chrome = shadowOf(page).webChromeClient
        val video = FrameLayout(page.context).apply { addView(View(page.context)) }
        chrome.onShowCustomView(video, null)
        // Both the container and its backing must show, and the video must be attached to the
        // container itself.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(container.visibility, back.visibility))
        assertEquals(container, video.parent)
        chrome.onHideCustomView()
        assertEquals(listOf(View.GONE, View.GONE), listOf(container.visibility, back.visibility))
        // Hiding must also detach the video; otherwise the next show would add a view that still
        // has a parent.
        assertNull(video.parent)
    }

    // A new Application each test stands for a new process: drop what the last one left in statics.
    @After
    fun newProcess() {
        // The accessor keeps its object in the static field instance; without clearing it, the
        // next test would get one bound to the old Application.
        ReflectionHelpers.setStaticField(MyDatabaseAccesor::class.java, "instance", null)
        // Drops the FirebaseApp instances so that the next FirebaseInitProvider can create the
        // default app again.
        FirebaseApp.clearInstancesForTest()
        val owner = ProcessLifecycleOwner.get()
        // ProcessLifecycleOwner is one object per process. A new registry, zeroed counters and
        // pause and stop marked as sent return it to its unstarted state, so the next test's first
        // start raises ON_START and ON_RESUME again.
        ReflectionHelpers.setField(owner, "mRegistry", LifecycleRegistry(owner))
        ReflectionHelpers.setField(owner, "mStartedCounter", 0)
        ReflectionHelpers.setField(owner, "mResumedCounter", 0)
        ReflectionHelpers.setField(owner, "mPauseSent", true)
        ReflectionHelpers.setField(owner, "mStopSent", true)
    }
}
