package com.quararen.audioliving.network.interceptor

import okhttp3.FormBody
import okhttp3.Request

/**
 * A request with extra parameters: into the form body of a form POST (kept with the body's own),
 * else into the query string.
 */
class ParamsContext(private val request: Request, private val params: Map<String, String>) {

    fun getInRequest(): Request {
        if (params.isEmpty()) return request
        val body = request.body
        if (request.method == "POST" && (body is FormBody || body == null || body.contentLength() == 0L)) {
            val form = FormBody.Builder()
            if (body is FormBody) for (i in 0 until body.size) form.addEncoded(body.encodedName(i), body.encodedValue(i))
            params.forEach { (k, v) -> form.add(k, v) }
            return request.newBuilder().post(form.build()).build()
        }
        val url = request.url.newBuilder()
        params.forEach { (k, v) -> url.setQueryParameter(k, v) }
        return request.newBuilder().url(url.build()).build()
    }
}
