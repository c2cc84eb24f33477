/*
 * Robolectric tests open WebViewActivity through createIntent and check that the WebView loads the
 * given URL with JavaScript on. They also check that back steps through history before it closes
 * the activity. A third test checks that the file chooser asks for an image and passes the result,
 * or null on cancel, to the page's callback.
 */
package kr.co.brivonix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val activity = Robolectric.buildActivity(
        WebViewActivity::class.java,
        WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "http://page.example/")
    ).setup().get()
    /**
     * The WebView is the activity's content view.
     */
    private val webView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView

    @Test
    fun loadsThePageAndBackWalksHistoryThenCloses() {
        assertEquals("http://page.example/", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        // The shadow's canGoBack decides the branch: with history, back calls goBack once and the
        // activity stays open; without history, the activity finishes.
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fileInputPicksAnImageAndACancelHandsNothing() {
        val picked = mutableListOf<Array<Uri>?>()
        // Returning true tells the WebView that the activity took the callback and will call it.
        assertTrue(shadowOf(webView).webChromeClient!!.onShowFileChooser(webView, ValueCallback { picked += it }, null))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        assertEquals(0, request.requestCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        // A cancel sends exactly one null to the callback.
        assertNull(picked.single())
        val image = Uri.parse("content://media/images/1")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(image))
        // The same callback receives the later OK result too, so the activity still holds it after
        // the cancel.
        assertEquals(listOf(image), picked.last()!!.toList())
    }
}
