/*
 * Holds the intent extra keys and URL constants used by the app's web views, plus string tests
 * that sort a URL into home, allowed, SPAT4, excluded, browser-bound or special-site groups. Every
 * test is a plain prefix, substring or host-suffix match on the raw string, and nothing is stored
 * between calls. ModalActivity combines two of them: a link loads in-app only when isSPAT4 is true
 * and isSPAT4Exclusion is false.
 */
package jp.co.veldavan.spat4

import java.net.URI
import java.net.URISyntaxException

object Config {
    val EXTRA_NOTIFICATION_KEY = "notification_url"
    val EXTRA_NOTIFICATION_KEY_TARGET_KIND = "notification_url_target_kind"
    val MODAL_ACTIVITY_URL_PARAM = "modal_activity_url"
    val MODAL_ACTIVITY_POST_URL_PARAM = "modal_activity_post_url"

    val MAIN_DOMAIN = "app.spat4-apps.com"
    val HOME_HOST = "https://ag4p5na6ganm." + MAIN_DOMAIN + "/fan"
    val HOME_URL = "$HOME_HOST/top"
    val STARTED_SITE = HOME_HOST + "/"

    val SPAT4_DOMAIN = ".spat4.jp"
    /**
     * These two start with the leading dot of SPAT4_DOMAIN, not a scheme, so they are suffixes
     * that still need a scheme and subdomain in front; gotoTop in ModalActivity passes a string of
     * the same shape to getSpat4Url.
     */
    val KAIME_SITE = SPAT4_DOMAIN + "/keiba/pc?HANDLERR=NS30S&WDR=1002"
    val PAYMENT_SITE = SPAT4_DOMAIN + "/keiba/pc?HANDLERR=S610S"
    val BELL_URL = "$HOME_HOST/news"

    val SPAT4_PP_URL = "https://www.spat4pp.jp/spat4/pp"

    val API_URL = "https://api." + MAIN_DOMAIN

    /**
     * isTopPage reads this array by index, so the order matters; index 2 is SPAT4_PP_URL, the only
     * entry also matched with a "?cid=" query.
     */
    val MENU_PAGES =
        arrayOf(
            "$HOME_HOST/top",
            "https://www.nankankeiba.com",
            SPAT4_PP_URL,
            "$HOME_HOST/mypage",
        )
    /**
     * Entries match as substrings anywhere in the URL, so a path entry like "spat4pp.jp/spat4/pp"
     * works, and a domain that appears only in a query string also counts.
     */
    val SPAT4_EXCLUSION_DOMAIN =
        arrayOf(
            "netbank.spat4.jp",
            "nb-twinkle.spat4.jp",
            "mufgrec01.spat4.jp",
            "api.spat4.jp",
            "kawasaki-keiba.jp",
            "f-keiba.com",
            "tokyocitykeiba.com",
            "urawa-keiba.jp",
            "hokkaidokeiba.net",
            "nankankeiba.com",
            "spat4pp.jp/spat4/pp",
            "spat4special.jp",
            "keiba.go.jp",
        )

    private val ALLOW_URLS =
        arrayOf(
            HOME_HOST,
            "https://www.nankankeiba.com",
            "https://www.spat4pp.jp/spat4",
        )

    private val OPEN_BROWSER_LINK =
        arrayOf(
            "https://spat4.keibabook.co.jp",
            "https://batachi.horse",
        )

    fun isBrowserLink(url: String): Boolean {
        for (link in OPEN_BROWSER_LINK) {
            if (url.startsWith(link)) {
                return true
            }
        }
        return false
    }

    fun isAllowUrl(url: String): Boolean {
        for (menuUrl in ALLOW_URLS) {
            // The character after the prefix must be the end, '/', '?' or '#': HOME_HOST ending in
            // "/fan" admits ".../fan/top" and ".../fan?x" but not ".../fanclub".
            if (url.startsWith(menuUrl) && (url.length == menuUrl.length || url[menuUrl.length] in "/?#")) {
                return true
            }
        }
        return false
    }

    fun isTopPage(
        url: String?,
        index: Int,
        cid: String?,
    ): Boolean {
        // For index 2 and cid "abc", SPAT4_PP_URL + "?cid=abc" matches; a null cid turns into the
        // text "?cid=null". An index outside 0..3 throws ArrayIndexOutOfBoundsException.
        if (index == 2 && (MENU_PAGES[index] + "?cid=$cid") == url) {
            return true
        }
        return MENU_PAGES[index] == url
    }

    fun isSPAT4(url: String): Boolean {
        val host =
            try {
                // A parse failure and a URL without a host both give null, and both return false.
                URI(url).host
            } catch (e: URISyntaxException) {
                null
            } ?: return false
        return host.endsWith(SPAT4_DOMAIN, ignoreCase = true)
    }

    fun isSPAT4Exclusion(url: String): Boolean {
        for (str in SPAT4_EXCLUSION_DOMAIN) {
            if (url.contains(str)) {
                return true
            }
        }
        return false
    }

    fun isHomeHost(url: String?): Boolean {
        // The local error page counts as home, so it passes this test the same way HOME_HOST pages
        // do.
        val checkHosts = arrayOf(HOME_HOST, "file:///android_asset/error/error.html")
        for (host in checkHosts) {
            if (url != null && url.startsWith(host)) {
                return true
            }
        }
        return false
    }

    fun isUmakyun(url: String?): Boolean {
        if (url != null && url.contains("umakyun-live.com")) return true
        return false
    }

    fun isNankan(url: String?): Boolean {
        if (url != null && url.contains("nankankeiba.com")) return true
        return false
    }

    fun isPDF(url: String?): Boolean {
        if (url != null && url.contains(".pdf")) return true
        return false
    }
}
