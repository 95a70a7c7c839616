/*
 * Sets up process-wide state when the app starts and reports each return to the foreground.
 * onCreate stores the current version name in MyDatabaseAccesor, registers this object with
 * ProcessLifecycleOwner, and creates four notification channels: the default one uses the system
 * notification sound and the other three use bundled raw sounds. The channel IDs come from string
 * resources that MyFirebaseMessagingService also resolves when it picks a channel, so the two
 * lists must stay in step. Of the lifecycle callbacks, only onAppResume does work: it calls
 * ApiSender.openTime when a cid has been stored.
 */
package jp.co.veldavan.spat4

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import org.json.JSONException
import java.io.File

class MyApplication : Application(), LifecycleObserver {
    override fun onCreate() {
        super.onCreate()

        // The version is stored first so that later reads of getUserAgentSuffix see the running
        // version rather than the one from a previous install.
        MyDatabaseAccesor.getInstance(this).setAppVersion(getVersionName())

        // ProcessLifecycleOwner sends events for the app as a whole, so the annotated methods
        // below fire once per trip to the foreground or background, not once per activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // 通知チャンネルを作成
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The array order sets the display name: the default channel gets "通知設定 1", id1 gets "通知設定
        // 2", and so on up to 4.
        val channelsIdResIds = arrayOf(
            R.string.default_notification_channel_id,
            R.string.default_notification_channel_id1,
            R.string.default_notification_channel_id2,
            R.string.default_notification_channel_id3
        )
        var index = 1
        for (resId in channelsIdResIds) {
            // This is reset on every pass, so the default channel, which has no branch in the
            // when, keeps the system sound.
            var defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            when (resId) {
                R.string.default_notification_channel_id1 -> {
                    defaultSoundUri = getOriginalSoundUri(R.raw.sound_1)
                }
                R.string.default_notification_channel_id2 -> {
                    defaultSoundUri = getOriginalSoundUri(R.raw.sound_2)
                }
                R.string.default_notification_channel_id3 -> {
                    defaultSoundUri = getOriginalSoundUri(R.raw.sound_3)
                }
            }
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .build()

            // If a channel with this ID already exists, Android only updates its name, so later
            // changes to sound or importance do not reach devices where the channel was already
            // created.
            val channel = NotificationChannel(
                getString(resId),
                "通知設定 $index",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            channel.setSound(defaultSoundUri, audioAttributes)
            notificationManager.createNotificationChannel(channel);
            index++
        }
    }

    /**
     * Returns "" if the package lookup throws NameNotFoundException.
     */
    fun getVersionName(): String {
        try {
            val packageInfo =
                packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onAppCreate() {
        Log.i("process", "onCreate")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        Log.i("process", "onStart")
    }

    @Throws(JSONException::class)
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume() {
        // getCid falls back to "" when no cid is stored, so the length check below also covers a
        // user who has never been assigned one.
        val database = MyDatabaseAccesor.getInstance(this)
        val cid = database.getCid()
        val app_version = getVersionName()
        val fcm_token = database.getFcmToken()
        Log.d("debug", "cid=${cid}")
        if (cid != null && cid.length > 0) {
            ApiSender.openTime(cid, app_version, fcm_token)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppPause() {
        Log.i("process", "onPause")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop() {
        Log.i("process", "onStop")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onAppDestroy() {
        Log.i("process", "onDestroy")
    }

    fun getOriginalSoundUri(resourceId: Int): Uri {
        return Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE +
                    File.pathSeparator +
                    File.separator +
                    File.separator +
                    packageName +
                    File.separator +
                    resources.getResourceTypeName(resourceId) +
                    File.separator +
                    resources.getResourceEntryName(resourceId)
        )
    }
}
