/*
 * Passes each request to the next stage of the OkHttp chain as it came and returns that stage's
 * response.
 */
package com.fensatec.del_e.server_api_manager;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Hands every request on unchanged.
 */
public class RetrofitInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
