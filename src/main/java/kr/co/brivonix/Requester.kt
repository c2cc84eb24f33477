/*
 * Sends one JSON POST to a fixed URL on a background thread and hands the response text back
 * through a Callback. request starts an HttpUtil task; doInBackground makes the network call and
 * returns the body or null; onPostExecute turns that into onResponse or onError on the main
 * thread. Any non-200 status or thrown exception becomes null, so callers see only these two
 * outcomes.
 */
package kr.co.brivonix

import android.os.AsyncTask
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

class Requester(val url: String, val param: String? = null) {

    interface Callback {
        fun onResponse(result: String)

        fun onError()
    }

    fun request(callback: Callback) {
        HttpUtil(callback).execute()
    }

    /**
     * Inner so it can read the outer url and param; each request builds a new task, since an
     * AsyncTask can be executed only once.
     */
    private inner class HttpUtil(private val callback: Callback) : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg params: String?): String? {

            try {
                val serverURL = URL(url)
                val connection = serverURL.openConnection() as HttpURLConnection

                connection.run {
                    readTimeout = 10000
                    connectTimeout = 15000
                    requestMethod = "POST"
                    doInput = true
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                }

                val outputBytes = param?.let {
                    it.toByteArray(Charset.forName("UTF-8"))
                }

                val os = connection.outputStream

                // A null param writes nothing, so the POST goes out with an empty body.
                outputBytes?.let { os.write(it) }

                os.close()

                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputReader = BufferedReader(InputStreamReader(connection.inputStream))
                    var string: String? = inputReader.readLine()

                    val buffer = StringBuffer()
                    // Each line is followed by '\r', so a reply made of the lines a and b comes
                    // back as "a\rb\r".
                    while (string != null) {
                        buffer.append(string)
                        buffer.append('\r')
                        string = inputReader.readLine()
                    }
                    inputReader.close()
                    return buffer.toString()
                } else
                    return null
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            // A null result, from a non-200 status or a caught exception, goes to onError instead.
            result?.let {
                Log.e("test", "tet : " + it)
                callback.onResponse(it)
            } ?: callback.onError()
        }
    }
}
