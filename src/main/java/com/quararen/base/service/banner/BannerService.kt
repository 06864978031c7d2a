/*
 * Retrofit GET calls for banners: all banners of a type, or only those of a type at one position,
 * each returned as a list.
 */
package com.quararen.base.service.banner

import com.quararen.base.been.BannerBean
import retrofit2.http.GET
import retrofit2.http.Query

interface BannerService {
    @GET("banner/list")
    suspend fun getBanners(@Query("type") type: String): List<BannerBean>

    @GET("banner/position")
    suspend fun getBannersByPosition(@Query("type") type: String, @Query("position") position: String): List<BannerBean>
}
