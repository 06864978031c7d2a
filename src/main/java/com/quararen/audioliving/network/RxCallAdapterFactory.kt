/*
 * Lets Retrofit service methods declared as Call<T> receive only the data of the server's {code,
 * msg, data} envelope. get builds a parameterized Envelope<T> type, so the converter parses the
 * whole body, and it wraps each call in EnvelopeCall. EnvelopeCall unwraps the response on both
 * the blocking and the callback path. Cancel, clone and the other Call members pass straight to
 * the wrapped call.
 */
package com.quararen.audioliving.network

import com.quararen.renovace2.ApiException
import com.quararen.renovace2.RenovaceConfig
import com.quararen.renovace2.config.BaseConfig
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** The server's answer: `{code, msg, data}`. */
class Envelope<T>(val code: Int, val msg: String?, val data: T?)

/**
 * Adapts the services' calls to the server's envelope: the service declares the data type, the body is
 * read as the envelope, and a code other than [RenovaceConfig.successCode] fails the call with an
 * [ApiException] of that code and message.
 */
class RxCallAdapterFactory(private val config: BaseConfig) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // For any other return type it returns null, which Retrofit treats as "not handled here"
        // and asks the next factory.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        // The first type argument's upper bound: Call<List<AdvertBean>> gives List<AdvertBean>.
        val dataType = getParameterUpperBound(0, returnType)
        // A hand-built Envelope<dataType>, so the converter reads the data field as the declared
        // type.
        val envelopeType = object : ParameterizedType {
            override fun getRawType(): Type = Envelope::class.java
            override fun getOwnerType(): Type? = null
            override fun getActualTypeArguments(): Array<Type> = arrayOf(dataType)
        }
        // responseType tells Retrofit what to convert the body into; adapt hides the envelope from
        // the caller.
        return object : CallAdapter<Envelope<Any>, Call<Any>> {
            override fun responseType(): Type = envelopeType
            override fun adapt(call: Call<Envelope<Any>>): Call<Any> = EnvelopeCall(call)
        }
    }

    private class EnvelopeCall(private val delegate: Call<Envelope<Any>>) : Call<Any> {
        override fun enqueue(callback: Callback<Any>) {
            delegate.enqueue(object : Callback<Envelope<Any>> {
                override fun onResponse(call: Call<Envelope<Any>>, response: Response<Envelope<Any>>) {
                    try {
                        // An ApiException thrown by unwrap is turned into onFailure, so callers
                        // get a non-success code the same way as a network failure.
                        callback.onResponse(this@EnvelopeCall, unwrap(response))
                    } catch (e: ApiException) {
                        callback.onFailure(this@EnvelopeCall, e)
                    }
                }

                override fun onFailure(call: Call<Envelope<Any>>, t: Throwable) {
                    callback.onFailure(this@EnvelopeCall, t)
                }
            })
        }

        /**
         * On the blocking path the ApiException is thrown to the caller instead.
         */
        override fun execute(): Response<Any> = unwrap(delegate.execute())

        private fun unwrap(response: Response<Envelope<Any>>): Response<Any> {
            // With no parsed body, as for an HTTP error status, the raw error body is passed on as
            // an error response.
            val body = response.body() ?: return Response.error(response.errorBody()!!, response.raw())
            if (body.code != RenovaceConfig.successCode) throw ApiException(body.code, body.msg)
            // data may be null: a success code with no data gives a successful response with a
            // null body.
            return Response.success(body.data, response.raw())
        }

        /**
         * The clone wraps the cloned delegate, so the copy unwraps too.
         */
        override fun clone(): Call<Any> = EnvelopeCall(delegate.clone())
        override fun isExecuted(): Boolean = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled(): Boolean = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}
