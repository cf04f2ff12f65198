package net.garletor.garletor.callback;

import b.ab;
import b.ad;
import b.u;
import b.v;

import java.io.IOException;

import net.garletor.garletor.api.ApiConfig;
import net.garletor.garletor.model.ApiEnvironmentModel;

/**
 * Chooses the test or live base url on every request, so switching environment needs no new
 * client.
 */
public class BaseUrlInterceptor implements v {

    @Override
    public ad a(a_2 chain) throws IOException {
        ab oldRequest = chain.a();
        u oldHttpUrl = oldRequest.a();
        ab.a_2 builder = oldRequest.f();

        u newBaseUrl = u.g(ApiEnvironmentModel.getIsTest() ? ApiConfig.TEST_BASE_URL: ApiConfig.BASE_URL);
        // When i() already matches, the request passes through untouched. Otherwise it is rebuilt
        // from the old url with three parts taken from the base url.
        if (!newBaseUrl.i().equals(oldHttpUrl.i())) {
            u newFullUrl = oldHttpUrl.v()
                    .a(newBaseUrl.c())
                    .f(newBaseUrl.i())
                    .a(newBaseUrl.j())
                    .c();
            ad resp = chain.a(builder.a(newFullUrl).d());
            return resp;
        } else {

            ad resp = chain.a(oldRequest);
            return resp;
        }
    }
}
