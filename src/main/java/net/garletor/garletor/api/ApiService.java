/*
 * Declares the HTTP endpoints as a Retrofit interface, each returning an RxJava Observable of
 * BaseModel around the expected payload. The paths have no leading slash, so Retrofit resolves
 * them against the base URL, which ApiConfig ends with a slash. GET endpoints send their arguments
 * as query parameters, and POST endpoints send them as form-encoded fields.
 */
package net.garletor.garletor.api;

import io.reactivex.Observable;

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

public interface ApiService {

    @GET("api/message/dialogs")
    Observable<BaseModel<MessageListModel>> getMessageDialogs(@Query("page") String page);

    @GET("api/creator/list")
    Observable<BaseModel<FindListModel>> getCreators(@Query("page") String page, @Query("type") String type, @Query("category_id") String categoryId);

    @GET("api/category/list")
    Observable<BaseModel<CategoryListModel>> getCategoryList();

    @GET("api/init/version")
    Observable<BaseModel<UpdateModel>> checkVersion(@Query("version") String version);

    @FormUrlEncoded
    @POST("api/passport/login")
    Observable<BaseModel<LoginModel>> login(@Field("account") String account, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/passport/quick-login")
    Observable<BaseModel<LoginModel>> quickLogin(@Field("code") String code, @Field("account") String account);

    /**
     * Declared with a raw BaseModel, so the response body is parsed without a payload type.
     */
    @FormUrlEncoded
    @POST("api/passport/send-verify-code")
    Observable<BaseModel> sendVerifyCode(@Field("name") String name, @Field("account") String account, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/passport/send-quick-login-code")
    Observable<BaseModel> sendQuickLoginCode(@Field("account") String account);

    @GET("api/my/check")
    Observable<BaseModel<CheckModel>> getCheck();

    @FormUrlEncoded
    @POST("api/passport/register")
    Observable<BaseModel<LoginModel>> register(@Field("code") String code, @Field("name") String name, @Field("account") String account, @Field("password") String password);

    @GET("api/my/profile")
    Observable<BaseModel<ProfileModel>> getProfile();

    @GET("api/my/client-dashboard")
    Observable<BaseModel<UserModel>> getClientDashboard(@Query("user_id") String userId);
}
