/*
 * Retrofit GET of the app's version info; the call takes no parameters.
 */
package com.quararen.base.service.version

import com.quararen.base.been.VersionBean
import retrofit2.http.GET

interface VersionService {
    @GET("app/version")
    suspend fun getVersion(): VersionBean
}
