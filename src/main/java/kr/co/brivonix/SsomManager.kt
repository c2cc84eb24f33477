/*
 * Resolves a destination URL for an app key and opens it. init reuses savedUrl when this instance
 * already has one. Otherwise it maps the version number to a host, and requestUrl asks that host
 * for the URL, stores it in savedUrl and calls moveToWebView. moveToWebView sends market links to
 * an outside viewer and every other URL to WebViewActivity.
 */
package kr.co.brivonix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.json.JSONException
import org.json.JSONObject

class SsomManager(val activity: Activity, private val appKey: String) {

    var savedUrl: String? = null

    // Opens the cached URL, or first asks the host of the given version for it
    fun init(version: Int = 1) {

        // savedUrl lives only in this instance, so a newly built SsomManager always goes to the
        // network first.
        savedUrl?.let {
            moveToWebView()
        } ?: run {
            val host = when (version) {
                1 -> HOST_V1
                2 -> HOST_V2
                3 -> HOST_V3
                4 -> HOST_V4
                5 -> HOST_V5
                else -> null
            }
            requestUrl(host)
        }
    }

    private fun requestUrl(host: String?) {
        // For version 2 and key abc, this yields HOST_V2 followed by
        // action/urlApiAction.php?key=abc.
        val url = "$host$API" + "key=$appKey"
        Requester(url, null).request(object : Requester.Callback {
            override fun onResponse(result: String) {
                try {
                    // Expects a body like {"list":[{"URL":"..."}]} and uses only the first entry;
                    // a malformed body, an empty list or a missing URL key throws a JSONException,
                    // which is swallowed, so nothing opens.
                    JSONObject(result)
                        .getJSONArray("list")
                        .getJSONObject(0).run {
                            savedUrl = getString("URL")
                            moveToWebView()
                        }
                } catch (e: JSONException) {
                }
            }

            // A failed request leaves savedUrl unchanged and opens nothing.
            override fun onError() {
                
            }
        })
    }

    private fun moveToWebView() {
        savedUrl?.let {
            if (it.contains("market://")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // If starting the market intent throws, the id query parameter is reused to
                    // build a web store page; with no id, nothing opens.
                    val pkg = Uri.parse(it).getQueryParameter("id")

                    if (!pkg.isNullOrEmpty()) {
                        activity.startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=${pkg}")
                        ))
                    }
                }
            } else {
                activity.startActivity(WebViewActivity.createIntent(activity, it))
            }
        }
    }

    companion object {
        const val HOST_V1 = "http://api-one.example/"
        const val HOST_V2 = "http://api-two.example/"
        const val HOST_V3 = "http://api-three.example/"
        const val HOST_V4 = "http://api-four.example/"
        const val HOST_V5 = "http://api-five.example/"


        const val API = "action/urlApiAction.php?"
    }
}
