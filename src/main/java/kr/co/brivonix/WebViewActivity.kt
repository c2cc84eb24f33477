/*
 * Shows a full-screen WebView for the URL passed in through createIntent, with JavaScript on and
 * image uploads supported. onCreate loads the URL from the EXTRA_URL extra, and back presses step
 * through the page history first. CustomWebChromeClient answers a page's file input by launching
 * an image picker. The picker's result comes back in onActivityResult, which passes the chosen
 * image, or null, to the ValueCallback saved in callback.
 */
package kr.co.brivonix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewActivity : AppCompatActivity() {

    /**
     * Built on first access, which happens in onCreate, so this activity serves as its Context.
     */
    private val webView: WebView by lazy {
        WebView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(webView)

        with(webView) {
            webChromeClient = CustomWebChromeClient()
            // A plain WebViewClient keeps link navigation inside this WebView rather than handing
            // it to an outside browser.
            webViewClient = WebViewClient()
            settings.loadsImagesAutomatically = true
            settings.javaScriptEnabled = true

           Log.e("wef", " url : " + intent.getStringExtra(EXTRA_URL))
            loadUrl(intent.getStringExtra(EXTRA_URL))
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack())
            webView.goBack()
        else
            super.onBackPressed()
    }

    /**
     * Set by onShowFileChooser and read by onActivityResult; it ties the page's pending upload to
     * the picker result.
     */
    var callback: ValueCallback<Array<Uri>>? = null

    inner class CustomWebChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            callback = filePathCallback

            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            startActivityForResult(i, 0)
            // Returning true tells the WebView that this client will deliver the result through
            // filePathCallback.
            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the picker started in onShowFileChooser.
        if (requestCode == 0)
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    callback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                } else {
                    callback?.let {
                        // Below Lollipop, the single picked Uri is wrapped into a one-element
                        // array.
                        val arrays = arrayOf(data.data!!)
                        it.onReceiveValue(arrays)
                    }
                }
            } else {
                // A cancel, or a result with no data, still answers with null, so the page's file
                // input can be used again.
                callback?.onReceiveValue(null)
            }
    }

    companion object {
        const val EXTRA_URL = "url"

        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
            }
        }
    }
}
