/*
 * Callback for ApiCalls: a failure message string, or the server Response.
 */
package com.fensatec.del_e.server_api_manager;

import retrofit.Response;

public interface ResponceHandler {
    void dataResponce(String responce);
    void dataResponce(Response<String> responce);
}
