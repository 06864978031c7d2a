/* Stand-in for `com.hapi.datasource.CacheManager` of the data-source library: the in-memory
 * cache of fetched data, emptied when the host changes. Only the members the app calls. */
package com.hapi.datasource

import java.util.concurrent.ConcurrentHashMap

class CacheManager private constructor() {
    private val entries = ConcurrentHashMap<String, Any>()

    fun clear() {
        entries.clear()
    }

    companion object {
        private val instance = CacheManager()

        @JvmStatic
        fun getInstance(): CacheManager = instance
    }
}
