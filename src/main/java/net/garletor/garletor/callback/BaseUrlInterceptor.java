package net.garletor.garletor.callback;

import java.io.IOException;

import net.garletor.garletor.api.ApiConfig;
import net.garletor.garletor.model.ApiEnvironmentModel;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Chooses the test or live base url on every request, so switching environment needs no new
 * client.
 */
public class BaseUrlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        HttpUrl oldHttpUrl = oldRequest.url();
        Request.Builder builder = oldRequest.newBuilder();

        HttpUrl newBaseUrl = HttpUrl.get(ApiEnvironmentModel.getIsTest() ? ApiConfig.TEST_BASE_URL: ApiConfig.BASE_URL);
        // When host() already matches, the request passes through untouched. Otherwise it is rebuilt
        // from the old url with three parts taken from the base url.
        if (!newBaseUrl.host().equals(oldHttpUrl.host())) {
            HttpUrl newFullUrl = oldHttpUrl.newBuilder()
                    .scheme(newBaseUrl.scheme())
                    .host(newBaseUrl.host())
                    .port(newBaseUrl.port())
                    .build();
            return chain.proceed(builder.url(newFullUrl).build());
        } else {

            return chain.proceed(oldRequest);
        }
    }
}
