package com.quararen.json

import com.google.gson.Gson

object JsonUtil {
    private val gson = Gson()

    /** null for a null or empty text. */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? =
        if (json.isNullOrEmpty()) null else gson.fromJson(json, clazz)

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)
}
