/*
 * Lazily creates one shared Retrofit ApiService. getInstance uses double-checked locking on a
 * volatile field, so the constructor runs once. The constructor builds the OkHttp client and the
 * Retrofit instance and stores the service in a static field, which getApiService returns.
 */
package net.garletor.garletor.callback;

import java.util.concurrent.TimeUnit;

import net.garletor.garletor.api.ApiConfig;
import net.garletor.garletor.api.ApiService;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static ApiService apiService;
    private static volatile RetrofitClient instance;

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }

    private RetrofitClient() {
        // Application interceptors run in the order added. The logger therefore sees the Cookie
        // and User-Agent headers, but it logs the URL before BaseUrlInterceptor rewrites its host.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(ApiConfig.TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(HttpInterceptors.createHeaderInterceptor())
                .addInterceptor(HttpInterceptors.createLoggingInterceptor())
                .addInterceptor(new BaseUrlInterceptor())
                .build();

        // The base URL is fixed here; switching to the test environment works through
        // BaseUrlInterceptor swapping scheme, host and port on each request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

        apiService = retrofit.create(ApiService.class);
    }

}
