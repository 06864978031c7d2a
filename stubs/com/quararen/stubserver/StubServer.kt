/*
 * Stand-in for the app's HTTP API back end: the real server can't be had. A small working
 * server on the JDK's HttpServer, with one handler per endpoint that the app's Retrofit services call,
 * answering from in-memory state seeded from the data files in stubs/data. Every answer is the envelope
 * {code, msg, data}; 200 is success.
 */
package com.quararen.stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

/** A request as a handler sees it: query and form parameters together, the headers and the raw body. */
class Call(val path: String, val params: Map<String, String>, val headers: Map<String, String>, val body: ByteArray) {
    fun param(name: String): String = params[name] ?: throw ApiError(400, "missing $name")
    fun param(name: String, default: String): String = params[name] ?: default
    val token: String? get() = params["token"] ?: headers["token"]
}

/** Thrown by a handler to answer with a code other than 200. */
class ApiError(val code: Int, msg: String) : Exception(msg)

object StubServer {
    val gson = Gson()
    private val handlers = ConcurrentHashMap<String, (Call) -> Any?>()
    private var server: HttpServer? = null

    /** The areas of the back end, each a file of this package that registers its handlers. */
    private val areas: List<() -> Unit> = listOf(
        ::userApi, ::bannerApi, ::roomListApi, ::giftPackApi, ::versionApi, ::giftApi,
        ::imageApi, ::loginApi, ::homepageApi, ::roomJoinApi, ::profileApi, ::payApi,
    )

    val port: Int get() = server?.address?.port ?: 0
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Registers the handler of one path; the value it returns is the envelope's data. */
    fun handle(path: String, handler: (Call) -> Any?) {
        handlers[path.trimStart('/')] = handler
    }

    /** A seed data file of stubs/data as JSON. */
    fun seed(name: String): JsonObject =
        StubServer::class.java.getResourceAsStream("/stubdata/$name")!!.reader(Charsets.UTF_8)
            .use { JsonParser.parseReader(it).asJsonObject }

    /** Starts on 127.0.0.1 (port 0: any free one) with fresh state; returns the port. */
    @Synchronized
    fun start(port: Int = 0): Int {
        stop()
        handlers.clear()
        areas.forEach { it() }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange -> serve(exchange) }
        s.start()
        server = s
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val body = exchange.requestBody.readBytes()
        val params = LinkedHashMap<String, String>()
        parseQuery(exchange.requestURI.rawQuery, params)
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("application/x-www-form-urlencoded")) parseQuery(String(body), params)
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
        val (status, reply) = reply(path, Call(path, params, headers, body))
        exchange.responseHeaders.add("Content-Type", reply.first)
        exchange.sendResponseHeaders(status, reply.second.size.toLong())
        exchange.responseBody.use { it.write(reply.second) }
    }

    private fun reply(path: String, call: Call): Pair<Int, Pair<String, ByteArray>> {
        val handler = handlers[path] ?: return 404 to envelope(404, "no such path: $path", null)
        return try {
            when (val data = handler(call)) {
                is Raw -> 200 to (data.contentType to data.bytes)
                else -> 200 to envelope(200, "success", data)
            }
        } catch (e: ApiError) {
            200 to envelope(e.code, e.message ?: "", null)
        }
    }

    private fun envelope(code: Int, msg: String, data: Any?): Pair<String, ByteArray> =
        "application/json; charset=utf-8" to gson.toJson(mapOf("code" to code, "msg" to msg, "data" to data)).toByteArray()

    private fun parseQuery(query: String?, into: MutableMap<String, String>) {
        query?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val i = it.indexOf('=')
            val key = URLDecoder.decode(if (i < 0) it else it.substring(0, i), "UTF-8")
            into[key] = if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8")
        }
    }

    /** Runs the server alone: `java ... com.quararen.stubserver.StubServer [port]`. */
    @JvmStatic
    fun main(args: Array<String>) {
        println("stub server on 127.0.0.1:" + start(args.firstOrNull()?.toInt() ?: 8089))
    }
}

/** A handler's answer that is not the JSON envelope (a served file). */
class Raw(val contentType: String, val bytes: ByteArray)
