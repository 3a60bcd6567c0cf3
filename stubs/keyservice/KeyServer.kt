// Stand-in for the dictation key service behind DictationKeyService's DICTATION_URL, which can't be
// reached here: on 127.0.0.1 and the given port it answers GET /api/Dictation with
// {"key": "<the key it was started with>"}. The system property dictation.url points the app at it.
package keyservice

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

object KeyServer {
    /** Starts the server; port 0 takes a free one (server.address.port tells which). */
    @JvmStatic
    fun start(port: Int, key: String): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/api/Dictation") { exchange ->
            val body = Gson().toJson(mapOf("key" to key)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return server
    }

    /** Arguments: port and key. */
    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args[0].toInt(), args[1])
        println("Key server: -Ddictation.url=http://127.0.0.1:${server.address.port}/api/Dictation?")
    }
}
