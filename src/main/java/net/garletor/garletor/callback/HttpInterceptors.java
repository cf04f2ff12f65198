/*
 * Builds two OkHttp interceptors. One logs full request and response bodies to Logcat, with the
 * Cookie header line masked. The other stamps each request with the cached login token and an app
 * User-Agent.
 */
package net.garletor.garletor.callback;

import android.util.Log;

import com.common.util.CacheHelper;

import java.io.IOException;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.constant.AppUtils;
import net.garletor.garletor.model.LoginModel;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpInterceptors {

    public static HttpLoggingInterceptor createLoggingInterceptor() {
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // keep the auth token out of the log
                if (message != null && message.startsWith("Cookie:")) {
                    message = "Cookie: <hidden>";
                }
                Log.d("HttpInterceptors", "http: " + message);
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    /**
     * The login is read from the cache on every request, so a login or logout takes effect on the
     * next call without rebuilding the client.
     */
    public static Interceptor createHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                LoginModel loginModel = CacheHelper.get(GarletorApplication.appContext, AppUtils.userInfoKey,  LoginModel.class);
                // With no cached login the Cookie header is still sent, carrying an empty token.
                String token = "";
                if (loginModel != null) {
                    token = loginModel.auth_token;
                }

                // Has the form "garletor/<value>/api".
                String userAgent = "garletor/" + AppUtils.getVersionName(GarletorApplication.appContext) + "/api";
                // header() replaces any existing Cookie or User-Agent value instead of adding a
                // second header.
                return chain.proceed(chain.request().newBuilder()
                        .header("Cookie", "auth_token=" + token)
                        .header("User-Agent", userAgent)
                        .build());
            }
        };
    }
}
