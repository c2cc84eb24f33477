// Stand-in for the URL service behind SsomManager.HOST_V1..HOST_V5, which can't be had here.
// An HTTP server on a free loopback port that the JVM's proxy settings point the app at: it answers
// /action/urlApiAction.php?key=K with {"list":[{"URL":"<the URL given for K>"}]}, an unknown key with 404.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class UrlServer(urls: Map<String, String>) {
    /** Each request received: "METHOD host key body". */
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/action/urlApiAction.php") { ex ->
            val key = ex.requestURI.query?.removePrefix("key=")
            requests += "${ex.requestMethod} ${ex.requestHeaders.getFirst("Host")} $key ${ex.requestBody.readBytes().decodeToString()}"
            val url = urls[key]
            if (url == null) {
                ex.sendResponseHeaders(404, -1)
            } else {
                val out = """{"list":[{"URL":"$url"}]}""".toByteArray()
                ex.sendResponseHeaders(200, out.size.toLong())
                ex.responseBody.write(out)
            }
            ex.close()
        }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
    }

    fun stop() = server.stop(0)
}
