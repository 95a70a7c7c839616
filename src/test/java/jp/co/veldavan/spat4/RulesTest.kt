/*
 * Checks Config's URL rules and the subdomain-based URL builders of MyDatabaseAccesor with plain
 * inputs; no activity is involved.
 */
package jp.co.veldavan.spat4

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest : AppTest() {
    @Test
    fun urlChecks() {
        assertTrue(Config.isSPAT4("https://www.spat4.jp/keiba/pc"))
        // isSPAT4 needs a well-formed host under the domain. A longer host with another ending, a
        // host with a space or a mailto link is rejected.
        assertFalse(Config.isSPAT4("https://www.spat4.jp.example/keiba"))
        assertFalse(Config.isSPAT4("https://bad host.spat4.jp/"))
        assertFalse(Config.isSPAT4("mailto:info@spat4.jp"))
        assertTrue(Config.isSPAT4Exclusion("https://netbank.spat4.jp/login"))
        assertFalse(Config.isSPAT4Exclusion("https://www.spat4.jp/keiba/pc"))
        assertTrue(Config.isBrowserLink("https://spat4.keibabook.co.jp/race"))
        // These checks match on the host: a host that appears only in another URL's path, or a
        // longer host, fails.
        assertFalse(Config.isBrowserLink("https://www.example.com/https://batachi.horse"))
        assertTrue(Config.isAllowUrl("https://www.nankankeiba.com/race"))
        assertFalse(Config.isAllowUrl("https://www.nankankeiba.com.example/race"))
        // The bundled asset pages count as the home host. Null counts as neither the home host nor
        // any other kind.
        assertTrue(Config.isHomeHost(Config.HOME_HOST + "/news"))
        assertTrue(Config.isHomeHost("file:///android_asset/error/error.html"))
        assertFalse(Config.isHomeHost("https://www.nankankeiba.com/"))
        assertFalse(Config.isHomeHost(null))
        for (check in listOf(Config::isPDF, Config::isNankan, Config::isUmakyun)) assertFalse(check(null))
        assertTrue(Config.isPDF("https://files.example/guide.pdf?v=1"))
        assertTrue(Config.isNankan("https://www.nankankeiba.com/race"))
        assertTrue(Config.isUmakyun("https://umakyun-live.com/live"))
        assertFalse(Config.isUmakyun("https://www.nankankeiba.com/race"))
        // isTopPage takes the URL, the tab index and the cid. Tab 2's top needs the matching cid,
        // so SPAT4_PP_URL?cid=c1 is top for c1 but not for c2.
        assertTrue(Config.isTopPage(Config.HOME_URL, 0, "c1"))
        assertTrue(Config.isTopPage(Config.SPAT4_PP_URL + "?cid=c1", 2, "c1"))
        assertFalse(Config.isTopPage(Config.SPAT4_PP_URL + "?cid=c1", 2, "c2"))
        assertFalse(Config.isTopPage(Config.BELL_URL, 0, "c1"))
    }

    @Test
    fun spat4UrlsFollowTheSavedSubdomain() {
        assertEquals("https://www.spat4.jp/x", database.getSpat4Url(".spat4.jp/x"))
        database.setSpat4Subdomain("www2")
        assertEquals("https://www2.spat4.jp/x", database.getSpat4Url(".spat4.jp/x"))
        assertEquals("https://www" + Config.KAIME_SITE, database.getKaimeURL(Config.KAIME_SITE))
        database.setSpat4Subdomain("sp1")
        assertEquals("https://sp1" + Config.KAIME_SITE, database.getKaimeURL(Config.KAIME_SITE))
    }
}
