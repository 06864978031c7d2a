package com.quararen.base.service.user

import com.quararen.base.been.BaseBean
import com.quararen.base.been.FollowBean
import com.quararen.base.been.FrozenDiamondsBean
import com.quararen.base.been.LoveBean
import com.quararen.base.been.NewUserGiftPack
import com.quararen.base.been.UserInfo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The user's services (the one UserService, DESIGN 6). The signed-in user is the request's token. */
interface UserService {
    @GET("user/info")
    suspend fun getUserInfo(@Query("package_name") packageName: String): UserInfo

    @GET("user/check")
    suspend fun getBaseBean(@Query("token") token: String): BaseBean

    @FormUrlEncoded
    @POST("user/follow")
    suspend fun follow(@Field("token") token: String, @Field("uid") uid: String): FollowBean

    @GET("user/love")
    suspend fun getLoveInfo(@Query("uid") uid: String): LoveBean

    @FormUrlEncoded
    @POST("user/block")
    suspend fun block(@Field("user_id") userId: String, @Field("room_id") roomId: String): BaseBean

    @GET("user/frozenDiamonds")
    suspend fun getFrozenDiamonds(@Query("token") token: String): FrozenDiamondsBean

    @GET("user/giftPack")
    suspend fun getGiftPack(@Query("token") token: String): NewUserGiftPack

    @FormUrlEncoded
    @POST("user/giftPack/claim")
    suspend fun claimGift(@Field("token") token: String): BaseBean
}
