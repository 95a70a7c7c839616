/*
 * Runs the messaging service directly. A new token is saved to the database, and each data message
 * becomes notification 100, whose channel, sound, text and tap intent are checked.
 */
package jp.co.veldavan.spat4

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MessagingTest : AppTest() {
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build()

    @Test
    fun tokenAndMessagesBecomeNotifications() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onNewToken("tok1")
        assertEquals("tok1", database.getFcmToken())

        val notifications = app.getSystemService(NotificationManager::class.java)
        val manager = shadowOf(notifications)
        service.onMessageReceived(
            message("title" to "T", "body" to "B", "url" to Config.BELL_URL, "url_target_kind" to "1", "sound" to "2"),
        )
        // Both messages post under id 100, so the second replaces the first and is read back with
        // the same id.
        val first = manager.getNotification(100)
        val channel = app.getString(R.string.default_notification_channel_id2)
        assertEquals(channel, first.channelId)
        // A message with sound 2 goes to channel id2, whose sound is the app's raw resource
        // sound_2.
        assertEquals("android.resource://jp.co.veldavan.spat4/raw/sound_2", notifications.getNotificationChannel(channel).sound.toString())
        assertEquals("T", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("B", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val tap = shadowOf(first.contentIntent)
        assertEquals(MainActivity::class.java.name, tap.savedIntent.component!!.className)
        assertEquals(Config.BELL_URL, tap.savedIntent.getStringExtra(Config.EXTRA_NOTIFICATION_KEY))
        assertEquals("1", tap.savedIntent.getStringExtra(Config.EXTRA_NOTIFICATION_KEY_TARGET_KIND))
        // Request codes count up per message, 0 then 1, so each tap gets its own PendingIntent and
        // does not replace the one before.
        assertEquals(0, tap.requestCode)

        service.onMessageReceived(message("title" to "T2", "body" to "B2"))
        val second = manager.getNotification(100)
        // A message with no sound key goes to the default channel.
        assertEquals(app.getString(R.string.default_notification_channel_id), second.channelId)
        assertEquals(1, shadowOf(second.contentIntent).requestCode)
        // Four distinct channel ids exist once both messages are shown.
        assertEquals(4, manager.notificationChannels.map { it.id }.toSet().size)
    }
}
