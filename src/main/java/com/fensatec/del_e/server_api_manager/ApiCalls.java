/*
 * Sends HTTP requests to the server in the background through Retrofit and hands each outcome to a
 * ResponceHandler. Every static method builds its own OkHttpClient and Retrofit adapter against
 * BASEURL, creates one Call<String> from the PostTo interface, attaches a RetrofitInterceptor and
 * enqueues the call. Any HTTP reply, whatever its status, reaches the handler's Response overload,
 * while a failed call reaches the String overload with a fixed message. The methods differ only in
 * which PostTo method they call and whether they add an Authorization header built from the saved
 * token.
 */
package com.fensatec.del_e.server_api_manager;

import com.fensatec.del_e.demo.Application;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.RequestBody;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ApiCalls {

    /**
     * Shared by all methods and overwritten by each call with a newly built adapter; each method
     * reads it only right after assigning it.
     */
    static Retrofit adapter;

    /**
     * Read once when the class loads: the del_e.baseurl system property if set, otherwise a
     * default ending in a slash, so relative PostTo paths such as Account/Login are appended after
     * its last segment.
     */
    public static final String BASEURL = System.getProperty("del_e.baseurl", "http://server.example/api/");

/**
 * Nothing to set up, since every method is static.
 */
public ApiCalls() {

}

    /**
     * Posts the given body to Account/Login, resolved against BASEURL, with no Authorization
     * header.
     */
    public static void getLoginDetails(RequestBody property, final ResponceHandler responceHandler) {
        // Limits the client to HTTP/1.1 so OkHttp does not negotiate HTTP/2; only the connect
        // timeout is set here, to 60 seconds, and read and write timeouts keep OkHttp's defaults.
        OkHttpClient okClient = new OkHttpClient().setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        okClient.setConnectTimeout(60, TimeUnit.SECONDS);

        // The only converter registered is DataApiMain.StringConverterFactory, which the
        // Call<String> return types in PostTo depend on.
        adapter = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .addConverterFactory(new DataApiMain.StringConverterFactory())
                .client(okClient)
                .build();
        Call<String> call = adapter.create(PostTo.class).getLogin(property);
        // The interceptor goes on this method's own fresh client, so interceptors do not pile up
        // across calls.
        adapter.client().interceptors().add(new RetrofitInterceptor());
        // enqueue returns at once and runs the request in the background; results arrive only
        // through the handler.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response) {
                // Reached for error statuses too, so the handler must inspect the Response itself.
                responceHandler.dataResponce(response);
            }
            @Override
            public void onFailure(Throwable t) {
                // Every failure becomes the same fixed message and the Throwable is dropped.
                responceHandler.dataResponce("Unable to connect to DGS Server!");
            }
        });
    }

    /**
     * Posts the body to link through getPost; a relative link resolves against BASEURL, an
     * absolute one replaces it.
     */
    public static void getForgotDetails(String link, RequestBody property, final ResponceHandler responceHandler) {
        OkHttpClient okClient = new OkHttpClient().setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        okClient.setConnectTimeout(60, TimeUnit.SECONDS);

        adapter = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .addConverterFactory(new DataApiMain.StringConverterFactory())
                .client(okClient)
                .build();
        Call<String> call = adapter.create(PostTo.class).getPost(link, property);

        adapter.client().interceptors().add(new RetrofitInterceptor());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response) {
                responceHandler.dataResponce(response);
            }
            @Override
            public void onFailure(Throwable t) {
                responceHandler.dataResponce("Unable to connect to DGS Server!");
            }
        });
    }

    /**
     * GETs tokenlink with an Authorization header of "bearer " plus the value saved under the key
     * token, so a saved value abc gives "bearer abc".
     */
    public static void getUserDetails(String tokenlink, final ResponceHandler responceHandler) {
        OkHttpClient okClient = new OkHttpClient().setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        okClient.setConnectTimeout(60, TimeUnit.SECONDS);

        adapter = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .addConverterFactory(new DataApiMain.StringConverterFactory())
                .client(okClient)
                .build();
        Call<String> call = adapter.create(PostTo.class).getUserData(tokenlink, "bearer " + Application.getSaveString("token", Application._appContext));

        adapter.client().interceptors().add(new RetrofitInterceptor());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response) {
                responceHandler.dataResponce(response);
            }
            @Override
            public void onFailure(Throwable t) {
                responceHandler.dataResponce("Unable to connect to DGS Server!");
            }
        });
    }

    /**
     * Like getForgotDetails, but uses the three-argument getPostData overload, which adds the
     * bearer Authorization header.
     */
    public static void getPostDetails(String link, RequestBody property, final ResponceHandler responceHandler) {
        OkHttpClient okClient = new OkHttpClient().setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        okClient.setConnectTimeout(60, TimeUnit.SECONDS);
        adapter = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .addConverterFactory(new DataApiMain.StringConverterFactory())
                .client(okClient)
                .build();
        Call<String> call = adapter.create(PostTo.class).getPostData(link, property, "bearer " + Application.getSaveString("token", Application._appContext));
        adapter.client().interceptors().add(new RetrofitInterceptor());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response) {
                responceHandler.dataResponce(response);
            }
            @Override
            public void onFailure(Throwable t) {
                responceHandler.dataResponce("Unable to connect to DGS Server!");
            }
        });
    }
    /**
     * Uses the two-argument getPostData overload, so unlike getPostDetails no Authorization header
     * is sent.
     */
    public static void getRefreshToken(String link, RequestBody property, final ResponceHandler responceHandler) {
        OkHttpClient okClient = new OkHttpClient().setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        okClient.setConnectTimeout(60, TimeUnit.SECONDS);

        adapter = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .addConverterFactory(new DataApiMain.StringConverterFactory())
                .client(okClient)
                .build();
        Call<String> call = adapter.create(PostTo.class).getPostData(link, property);
        adapter.client().interceptors().add(new RetrofitInterceptor());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response) {
                responceHandler.dataResponce(response);
            }
            @Override
            public void onFailure(Throwable t) {
                responceHandler.dataResponce("Unable to connect to DGS Server!");
            }
        });
    }
    /**
     * Sends the same unauthenticated POST to link as getRefreshToken, through
     * postRequestWithoutHeader.
     */
    public static void getPostWithoutHeader(String link, RequestBody property, final ResponceHandler responceHandler) {
        OkHttpClient okClient = new OkHttpClient().setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        okClient.setConnectTimeout(60, TimeUnit.SECONDS);

        adapter = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .addConverterFactory(new DataApiMain.StringConverterFactory())
                .client(okClient)
                .build();
        Call<String> call = adapter.create(PostTo.class).postRequestWithoutHeader(link, property);
        adapter.client().interceptors().add(new RetrofitInterceptor());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Response<String> response) {
                responceHandler.dataResponce(response);
            }
            @Override
            public void onFailure(Throwable t) {
                responceHandler.dataResponce("Unable to connect to DGS Server!");
            }
        });
    }
}
