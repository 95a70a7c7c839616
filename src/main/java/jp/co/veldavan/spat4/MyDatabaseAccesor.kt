/*
 * Reads and writes app settings in the single private SharedPreferences file "SAVEDATA". Every
 * setter uses commit(), which writes synchronously. String getters return "" when a key is
 * missing, except the subdomain getters, which default to "www". MyJavaScript writes raw keys into
 * the same file, so a page can change values such as cid that this class reads.
 */
package jp.co.veldavan.spat4

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferencesへのデータアクセスを行うシングルトンクラス
 */
class MyDatabaseAccesor(
    val database: SharedPreferences // データベースインスタンス
) {

    /**
     * Passing null to putString removes the key, after which getAppVersion returns "".
     */
    fun setAppVersion(versionName : String?) {
        database.edit().putString("app_version", versionName).commit()
    }

    fun getAppVersion() : String? {
        val app_version = database.getString("app_version", "")
        return app_version
    }

    /**
     * Example: with version 1.2.0 stored, this returns " spat4app/1.2.0"; the leading space lets
     * it be appended to an existing user agent.
     */
    fun getUserAgentSuffix(): String {
        var extendSuffix = " spat4app/" + getAppVersion()
        return extendSuffix
    }


    /**
     * Only the exact string "1" counts as started; a missing key or any other value gives false.
     */
    fun isStarted(): Boolean {
        var is_started = database.getString("is_started", "")
        if(is_started == "1"){
            return true
        }
        return false
    }

    fun started() {
        database.edit().putString("is_started", "1").commit()
    }

    fun getCid(): String? {
        var cid = database.getString("cid", "")
        return cid
    }

    fun setCid(cid: String?) {
        database.edit().putString("cid", cid).commit()
    }

    fun setFcmToken(fcm_token : String?){
        database.edit().putString("fcm_token", fcm_token).commit()
    }

    fun getFcmToken() : String? {
        val fcm_token = database.getString("fcm_token", "")
        return fcm_token
    }

    fun setSpat4Subdomain(subdomain : String?) {
        database.edit().putString("spat4_subdomain", subdomain).commit()
    }

    /**
     * The suffix is joined straight after the subdomain with no dot or slash added, so suffixUrl
     * must supply the rest of the host as well as the path.
     */
    fun getSpat4Url(suffixUrl : String): String {
        val spat4SubDomain = database.getString("spat4_subdomain", "www")
        var url : String = "https://${spat4SubDomain}" + suffixUrl
        return url
    }

    /**
     * Any stored subdomain containing "www", such as "www2", is reduced to "www"; other subdomains
     * are used unchanged.
     */
    fun getKaimeURL(suffixUrl : String) : String {
        var domain = database.getString("spat4_subdomain", "www")!!
        if(domain.contains("www")){
            domain = "www"
        }
        val url : String = "https://${domain}" + suffixUrl
        return url
    }

    /**
     * Returns the stored counter and then saves it plus one, so successive calls give 0, 1, 2 and
     * so on.
     */
    fun getRequestCodeNumber() : Int {
        var requestCode = database.getInt("spat4_request_code_number", 0);
        database.edit().putInt("spat4_request_code_number", requestCode + 1).commit()
        return requestCode
    }

    companion object {
        // 1ページごとの取得件数
        private const val PAGE_SIZE = 30

        // シングルトンとするためのインスタンス
        private var instance: MyDatabaseAccesor? = null

        /**
         * Only the first caller's context is used; it is a lookup key for the app-wide
         * SharedPreferences file, and later calls return the cached instance.
         */
        fun getInstance(context: Context) = instance ?: synchronized(this) {
            // インスタンスがnullの時だけ、同期的にインスタンス化
            instance ?: MyDatabaseAccesor(
                context.getSharedPreferences("SAVEDATA", Context.MODE_PRIVATE) // データベースファイルのパス
            ).also { newInstance ->
                instance = newInstance
            }
        }

    }


}
