package com.quararen.base.service.homepage

import com.quararen.base.been.HomepageBean
import retrofit2.http.GET
import retrofit2.http.Query

interface HomepageService {
    /** The page of the homepage feed that starts at [offset]. */
    @GET("homepage/users")
    suspend fun getHomepage(@Query("token") token: String, @Query("offset") offset: Int): HomepageBean
}
