/*
 * Retrofit calls for account and profile data; every function suspends, so it must run in a
 * coroutine. Reads are GET queries, and changes POST form fields under @FormUrlEncoded. Most calls
 * pass the token explicitly. getUserInfo, getLoveInfo, block and changePassword send no token
 * field.
 */
package com.quararen.base.service.user

import com.quararen.base.been.BaseBean
import com.quararen.base.been.FollowBean
import com.quararen.base.been.FrozenDiamondsBean
import com.quararen.base.been.LoveBean
import com.quararen.base.been.NewUserGiftPack
import com.quararen.base.been.SignatureBean
import com.quararen.base.been.UploadBean
import com.quararen.base.been.UserInfo
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The user's services. The signed-in user is the request's token. */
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

    @GET("user/signature")
    suspend fun getSignature(@Query("token") token: String): SignatureBean

    @FormUrlEncoded
    @POST("user/changePassword")
    suspend fun changePassword(@Field("pwd") pwd: String): BaseBean

    /**
     * open is posted as an Int form field together with the token and password.
     */
    @FormUrlEncoded
    @POST("user/youngModelSetting")
    suspend fun youngModelSetting(@Field("token") token: String, @Field("open") open: Int, @Field("password") password: String): BaseBean

    /**
     * Every parameter is non-null, so each call posts all seven fields, including the ones the
     * caller keeps unchanged.
     */
    @FormUrlEncoded
    @POST("user/updateUserInfo")
    suspend fun updateUserInfo(
        @Field("token") token: String, @Field("nickname") nickname: String, @Field("face") face: String,
        @Field("gender") gender: Int, @Field("birth") birth: String, @Field("city") city: String,
        @Field("signature") signature: String
    ): BaseBean

    /**
     * Unlike updateUserInfo, gender is a String here, the picture goes as avatar, and an extra
     * code field is sent.
     */
    @FormUrlEncoded
    @POST("user/perfectInfo")
    suspend fun perfectInfo(
        @Field("token") token: String, @Field("nickname") nickname: String, @Field("gender") gender: String,
        @Field("birth") birth: String, @Field("code") code: String, @Field("avatar") avatar: String
    ): BaseBean

    @POST("upload/file")
    suspend fun uploadFile(@Query("token") token: String, @Query("key") key: String, @Query("type") type: Int, @Body file: RequestBody): UploadBean
}
