/*
 * Sends the app-open report to the API. openTime turns the cid, app version and push token into a
 * JSON string, and post sends it from a new thread. The caller returns at once and never sees a
 * network failure, which only reaches the log.
 */
package jp.co.veldavan.spat4

import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

// アプリのAPIへの送信
object ApiSender {
    // 送信先のベースURL（システムプロパティ spat4.api_url で変更可能）
    private fun baseUrl(): String = System.getProperty("spat4.api_url") ?: Config.API_URL

    // アプリ起動時間の送信
    @Throws(JSONException::class)
    fun openTime(cid: String, appVersion: String?, fcmToken: String?) {
        // A null version or token is sent as an empty string, so all three keys are always present
        // in the body.
        val body = JSONObject()
            .put("cid", cid)
            .put("app_version", appVersion ?: "")
            .put("fcm_token", fcmToken ?: "")
            .toString()
        post("/open_time", body)
    }

    private fun post(path: String, body: String) {
        Thread {
            try {
                // baseUrl is read here on the worker thread at send time, so a property set or
                // cleared later changes only later sends.
                val connection = URL(baseUrl() + path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray()) }
                Log.d("debug", "open_time response=${connection.responseCode}")
                connection.disconnect()
            } catch (e: Exception) {
                Log.d("error", "open_time failed: $e")
            }
        }.start()
    }
}
