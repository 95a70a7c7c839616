/*
 * Handles FCM token refreshes and incoming data messages. A new token is saved through
 * MyDatabaseAccesor, and MyApplication.onAppResume later sends it along with the open-time report.
 * For each message, the "sound" value chooses one of the channels that MyApplication creates.
 * sendNotification then optionally downloads the "image" URL as the large icon and posts a
 * notification that opens MainActivity with "url" and "url_target_kind" as extras. Every post uses
 * ID 100, so each new notification replaces the one currently shown.
 */
package jp.co.veldavan.spat4

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.io.IOException
import java.net.URL

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        Log.d("debug", "Refreshed token")
        // The token is stored before anything else runs, so it is kept even if the later
        // registration step does nothing.
        MyDatabaseAccesor.getInstance(this).setFcmToken(token)

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
        Log.d("debug", "sendRegistrationTokenToServer")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.d("debug", "From: ${remoteMessage.from}")
        // A missing "image" key becomes "", which sendNotification treats as no image.
        val imageUrl = remoteMessage.data.get("image") ?: ""
        val url = remoteMessage.data.get("url");
        val urlTargetKind = remoteMessage.data.get("url_target_kind");
        val soundValue = remoteMessage.data.get("sound");
        // "1", "2" and "3" pick the three custom-sound channels; a missing value or any other
        // value falls back to the default channel.
        var soundKey : Int = R.string.default_notification_channel_id
        if(soundValue != null){
            soundKey = when(soundValue){
                "1" -> R.string.default_notification_channel_id1
                "2" -> R.string.default_notification_channel_id2
                "3" -> R.string.default_notification_channel_id3
                else -> R.string.default_notification_channel_id
            }
        }
        sendNotification(remoteMessage.data, imageUrl, soundKey, url, urlTargetKind)
    }

    /**
     * Downloads and decodes the image on the calling thread. A malformed URL or I/O error throws,
     * and a stream that does not decode makes the non-null assignment throw; the callers catch
     * both cases and show no large icon.
     */
    @Throws(IOException::class)
    private fun getOriginalBitmap(imageUrl: String?) : Bitmap
    {
        val bitmap: Bitmap = URL(imageUrl).openStream().use {
            BitmapFactory.decodeStream(it)
        }
        return bitmap
    }

    /**
     * mapOf keeps insertion order, so the names run id1 as "通知設定-1" through the default channel as
     * "通知設定-4". Each channel here uses IMPORTANCE_HIGH and shares its ID with a group of the same
     * name.
     */
    private fun createChannel(){
        // NotificationChannelsを生成
        // 音別NotChannelを作る
        val nChannels = mapOf(
            getResources().getString(R.string.default_notification_channel_id1) to getOriginalSoundUri(R.raw.sound_1),
            getResources().getString(R.string.default_notification_channel_id2) to getOriginalSoundUri(R.raw.sound_2),
            getResources().getString(R.string.default_notification_channel_id3) to getOriginalSoundUri(R.raw.sound_3),
            getResources().getString(R.string.default_notification_channel_id) to RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
        )
        for((cId, sound) in nChannels){
            // check group
            val group = NotificationManagerCompat.from(this).getNotificationChannelGroup(cId)
        }
        var index : Int = 1;
        for((cId, sound) in nChannels){
            //　create group
            val group = NotificationChannelGroup(cId, "通知設定-$index")
            NotificationManagerCompat.from(this).createNotificationChannelGroup(group)
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build()
            // create channel
            val channel = NotificationChannel(cId, "通知設定-$index", NotificationManager.IMPORTANCE_HIGH)
            channel.setSound(sound, audioAttributes)
            NotificationManagerCompat.from(this).createNotificationChannel(channel)
            index++
        }
    }


    /**
     * Differs from sendNotification in that the caller chooses the channel, the request code is
     * always 0, the title is empty and tapping does not dismiss the notification.
     */
    private fun createNotification(channelId: String, body: String?, imageUrl: String?, url: String?, urlTargetKind: String?){
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra(Config.EXTRA_NOTIFICATION_KEY, url);
            putExtra(Config.EXTRA_NOTIFICATION_KEY_TARGET_KIND, urlTargetKind)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        // The literal string "null" is treated the same as no image.
        val bitmap = if (imageUrl != null && imageUrl != "null") {
            try {
                getOriginalBitmap(imageUrl);
            } catch (e: Exception) {
                null;
            }
        } else {
            null;
        }
        val notificationBuilder = NotificationCompat.Builder(
            this,
            channelId
        )
            .setAutoCancel(false)
            .setColor(Color.argb(255, 3, 80, 166))
            .setSmallIcon(R.drawable.ic_stat_name)
            .setContentText(body)
            .setLargeIcon(bitmap)
            .setContentTitle("")
            .setContentIntent(pendingIntent)
        var notification = notificationBuilder.build()
        NotificationManagerCompat.from(this).notify(100, notification)
    }

    private fun sendNotification(data: Map<String, String>, imageUrl: String?, soundKey: Int, url: String?, urlTargetKind: String?) {
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra(Config.EXTRA_NOTIFICATION_KEY, url);
            putExtra(Config.EXTRA_NOTIFICATION_KEY_TARGET_KIND, urlTargetKind)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val database = MyDatabaseAccesor.getInstance(this)
        // PendingIntents are matched while ignoring extras, so a new request code gives each
        // notification its own PendingIntent carrying its own url instead of reusing an earlier
        // one.
        val requestCode = database.getRequestCodeNumber()
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)

        // A blank image URL is also skipped, which covers the "" produced in onMessageReceived.
        val bitmap = if (imageUrl != null && imageUrl != "null" && imageUrl.isNotBlank()) {
            try {
                getOriginalBitmap(imageUrl);
            } catch (e: Exception) {
                null;
            }
        } else {
            null;
        }
        val notificationManager = getSystemService(
            NOTIFICATION_SERVICE
        ) as NotificationManager
        // This uses the same sound mapping as MyApplication.onCreate; from Android 8 onward the
        // channel's sound takes precedence over setSound on the builder.
        var defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        when (soundKey) {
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
        // getString(soundKey) gives the channel ID; it must match a channel created in
        // MyApplication.onCreate, or Android 8 and later will not show the notification.
        val notificationBuilder = NotificationCompat.Builder(
            this,
            getString(soundKey)
        )
            .setSmallIcon(R.drawable.ic_stat_name)
            .setColor(Color.argb(255, 3, 80, 166))
            .setContentTitle(data.get("title"))
            .setContentText(data.get("body"))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setLargeIcon(bitmap)
            .setContentIntent(pendingIntent)


        // The ID is fixed, so a new message replaces any notification from this service that is
        // still shown.
        val notificationId = 100
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    fun getOriginalSoundUri(resourceId : Int) : Uri {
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
