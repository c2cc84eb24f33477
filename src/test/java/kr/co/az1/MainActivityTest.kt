/*
 * Robolectric tests drive MainActivity and SsomManager against a local URL server, then check the
 * requests the server logged and the activities that were started. JUnit makes a new test instance
 * for each test, so each test gets its own server and its own activity; the server is stopped
 * after each test. Requests run in the background, so a test calls settle() before it asserts.
 * opened() takes one started intent off the queue per call, and null means nothing more was
 * started.
 */
package kr.co.az1

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kr.co.brivonix.Requester
import kr.co.brivonix.SsomManager
import kr.co.brivonix.WebViewActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.UrlServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Keys "k" and "az1-key" map to page URLs; "bad" maps to a lone quote, so its body
     * {"list":[{"URL":"""}]} is not valid JSON; any other key gets a 404.
     */
    private val server = UrlServer(mapOf("k" to "http://page.example/", "az1-key" to "http://page.example/home", "bad" to "\""))
    /**
     * Declared after the server, so the proxy properties are already set when the activity sends
     * requests.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun stopServer() = server.stop()

    /**
     * The first child of android.R.id.content is the view the activity passed to setContentView.
     */
    private fun content(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /**
     * nextStartedActivity removes the intent it returns, so calling this twice yields the next
     * intent or null.
     */
    private fun opened() = shadowOf(activity).nextStartedActivity

    // Waits until every request has run and its result has reached the main thread.
    private fun settle() {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this latch opens only after every
        // request queued before it has run.
        val done = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() }
        done.await(30, TimeUnit.SECONDS)
        // Runs the callbacks that the finished requests posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launchShowsLabelledButtonWiredToOnClick() {
        val button = content(activity) as Button
        assertEquals("Open", button.text)
        assertTrue(button.hasOnClickListeners())
    }

    @Test
    fun buttonOpensThePageTheServiceHoldsForTheAppKey() {
        content(activity).performClick()
        SsomManager(activity, "unknown").init(4)
        SsomManager(activity, "bad").init(4)
        settle()
        // Each entry is "METHOD host key body"; the body is empty here, which leaves the trailing
        // space.
        assertEquals(listOf("az1-key ", "unknown ", "bad ").map { "POST api-four.example $it" }, server.requests)
        val started = opened()
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, started).setup().get()
        assertEquals("http://page.example/home", shadowOf(content(page) as WebView).lastLoadedUrl)
        // Only az1-key started an activity, because "unknown" got a 404 and "bad" got invalid
        // JSON.
        assertNull(opened())
    }

    @Test
    fun versionPicksItsHostAndAnUnknownVersionAsksNone() {
        SsomManager(activity, "k").init(1)
        // Version 1 selects the api-one host; version 9 sends no request and starts nothing.
        SsomManager(activity, "k").init(9)
        settle()
        assertEquals(listOf("POST api-one.example k "), server.requests)
        assertEquals("http://page.example/", opened().getStringExtra(WebViewActivity.EXTRA_URL))
        assertNull(opened())
    }

    @Test
    fun savedUrlOpensAgainWithoutARequest() {
        val manager = SsomManager(activity, "k")
        manager.init(4)
        settle()
        // Discards the intent from the first init(4).
        opened()
        manager.init(4)
        settle()
        assertEquals(1, server.requests.size)
        assertEquals("http://page.example/", opened().getStringExtra(WebViewActivity.EXTRA_URL))
    }

    @Test
    fun marketUrlOpensTheStoreOrElseThePlayPage() {
        // No settle() follows, because a saved market URL is opened without a request.
        val manager = SsomManager(activity, "k").apply { savedUrl = "market://details?id=com.app" }
        manager.init()
        assertEquals(Uri.parse(manager.savedUrl), opened().data)
        val play = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.app"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b"; name = "B" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(play, browser)
        // From here on, startActivity fails for intents that no activity resolves, so only the
        // Play page intent registered above can start.
        shadowOf(activity.application).checkActivities(true)
        manager.init()
        assertEquals(play.data, opened().data)
        manager.savedUrl = "market://search?q=app"
        manager.init()
        // The search form gets no Play page fallback, so nothing starts.
        assertNull(opened())
    }

    @Test
    fun requesterPostsItsParamAndReportsTheStatus() {
        val results = mutableListOf<String>()
        val callback = object : Requester.Callback {
            override fun onResponse(result: String) {
                results += result
            }

            override fun onError() {
                results += "error"
            }
        }
        Requester(SsomManager.HOST_V2 + SsomManager.API + "key=k", "{\"a\":1}").request(callback)
        Requester(SsomManager.HOST_V2 + SsomManager.API + "key=x").request(callback)
        settle()
        // This is index 0 because the serial executor sends requests in call order, and the JSON
        // body is forwarded unchanged.
        assertEquals("POST api-two.example k {\"a\":1}", server.requests[0])
        // The key "x" gets a 404, which reaches onError; the successful result ends with a
        // carriage return after the body.
        assertEquals(listOf("{\"list\":[{\"URL\":\"http://page.example/\"}]}\r", "error"), results)
    }
}
