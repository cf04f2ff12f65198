package net.garletor.garletor.api;

import a.a.y;

import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.CategoryListModel;
import net.garletor.garletor.model.CheckModel;
import net.garletor.garletor.model.FindListModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.MessageListModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.UpdateModel;
import net.garletor.garletor.model.UserModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path is relative with no leading slash, so Retrofit resolves it under the base URL, which
 * must end in "/".
 */
public interface ApiService {

    /**
     * Query values are appended to the URL, and a null value leaves that parameter out.
     */
    @GET("api/message/dialogs")
    y<BaseModel<MessageListModel>> getMessageDialogs(@Query("page") String page);

    @GET("api/creator/list")
    y<BaseModel<FindListModel>> getCreators(@Query("page") String page, @Query("type") String type, @Query("category_id") String categoryId);

    @GET("api/category/list")
    y<BaseModel<CategoryListModel>> getCategoryList();

    @GET("api/init/version")
    y<BaseModel<UpdateModel>> checkVersion(@Query("version") String version);

    @FormUrlEncoded
    @POST("api/passport/login")
    y<BaseModel<LoginModel>> login(@Field("account") String account, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/passport/quick-login")
    y<BaseModel<LoginModel>> quickLogin(@Field("code") String code, @Field("account") String account);

    /**
     * The raw BaseModel type means any data in the reply is not mapped to a specific model class.
     */
    @FormUrlEncoded
    @POST("api/passport/send-verify-code")
    y<BaseModel> sendVerifyCode(@Field("name") String name, @Field("account") String account, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/passport/send-quick-login-code")
    y<BaseModel> sendQuickLoginCode(@Field("account") String account);

    @GET("api/my/check")
    y<BaseModel<CheckModel>> getCheck();

    @FormUrlEncoded
    @POST("api/passport/register")
    y<BaseModel<LoginModel>> register(@Field("code") String code, @Field("name") String name, @Field("account") String account, @Field("password") String password);

    @GET("api/my/profile")
    y<BaseModel<ProfileModel>> getProfile();

    @GET("api/my/client-dashboard")
    y<BaseModel<UserModel>> getClientDashboard(@Query("user_id") String userId);
}
