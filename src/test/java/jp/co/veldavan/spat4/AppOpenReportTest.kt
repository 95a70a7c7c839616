/*
 * Checks end to end that coming back to the foreground reports the app start. The test runs
 * stubs/ApiServer.java as a child process, points spat4.api_url at it, saves a cid through the
 * page bridge, and then waits for the one report the server prints.
 */
package jp.co.veldavan.spat4

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class AppOpenReportTest : AppTest() {
    @Test
    fun appComingToTheForegroundReportsToTheApi() {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val api = ProcessBuilder(java, "stubs/ApiServer.java", "0").redirectErrorStream(true).start()
        try {
            val out = api.inputStream.bufferedReader()
            // The server prints its bound port first; port 0 in the command lets the system choose
            // a free one.
            val base = "http://127.0.0.1:" + out.readLine().substringAfterLast(':')
            System.setProperty("spat4.api_url", base)
            database.started()
            database.setFcmToken("tok1")
            val controller = launch(MainActivity::class.java) // no cid saved yet: nothing is sent

            bridge(controller.get().webViews[0]).setDataValue("cid", "c77")
            toBackgroundAndBack(controller)
            val report = CompletableFuture.supplyAsync { out.readLine() }.get(30, TimeUnit.SECONDS)
            assertTrue(report, report.startsWith("open_time cid=c77 app_version=2.0 fcm_token=tok1 received="))
            // GET lists every kept report, one per line, so exactly one line means the first
            // launch, made before any cid was saved, sent nothing.
            assertEquals(1, URL("$base/open_time").readText().lines().size)
        } finally {
            System.clearProperty("spat4.api_url")
            api.destroy()
        }
    }
}
