package com.fensatec.del_e.server_api_manager;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.Converter;

public class DataApiMain {

    /**
     * Gives a String response body as its text. Other types, RequestBody among them, are left to
     * retrofit's own converters, so they go through as they are.
     */
    public static class StringConverterFactory implements Converter.Factory {
        @Override
        public Converter<?> get(Type type) {
            if (type != String.class) {
                return null;
            }
            return new Converter<String>() {
                @Override
                public String fromBody(ResponseBody body) throws IOException {
                    return body.string();
                }

                @Override
                public RequestBody toBody(String value) {
                    return RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), value);
                }
            };
        }
    }
}
