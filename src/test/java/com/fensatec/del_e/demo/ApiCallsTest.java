/*
 * Scripts a reply for each endpoint and calls every ApiCalls method with a handler that records
 * what it is handed. It then compares the request's method, path, Authorization header and body,
 * plus the handler's output, as one string. The strings show that UserDetails and Post send
 * "bearer" with the saved token, while login, forgot, refresh and the header-less post send none.
 * A connection dropped without an answer reaches the String callback.
 */
package com.fensatec.del_e.demo;

import static org.junit.Assert.assertEquals;

import com.fensatec.del_e.server_api_manager.ApiCalls;
import com.fensatec.del_e.server_api_manager.ResponceHandler;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.junit.Test;

import retrofit.Response;

public class ApiCallsTest extends AppTest {
    /**
     * Collects the handler's output; the tests poll it from the main thread until it is non-empty.
     */
    final StringBuilder handed = new StringBuilder();

    final ResponceHandler handler = new ResponceHandler() {
        @Override
        public void dataResponce(String responce) {
            handed.append(responce);
        }

        @Override
        public void dataResponce(Response<String> responce) {
            // A response becomes its code, a space and its body, for example "200 L".
            handed.append(responce.code()).append(' ').append(responce.body());
        }
    };

    static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json"), text);
    }

    /** What the call sent, and what it handed to the handler. */
    String call(Runnable call) {
        // Both records are reset so the result shows only this call.
        handed.setLength(0);
        requests.clear();
        call.run();
        // The reply comes back asynchronously, so the main looper is driven until the handler has
        // written something.
        waitFor(() -> handed.length() > 0);
        // Example: an empty GET body leaves two spaces, as in "bearer t1  -> 200 U".
        return String.join(" ", requests.get(0)) + " -> " + handed;
    }

    @Test
    public void eachCallSendsItsRequestAndHandsOnTheReply() {
        // Saves token t1, which the header-carrying calls send as "bearer t1".
        signIn("isuser");
        reply("Account/Login", 200, "L");
        reply("Account/Forgot", 200, "F");
        reply("Account/UserDetails", 200, "U");
        reply("Account/Post", 201, "P");
        reply("Token/refresh", 200, "R");
        assertEquals("POST Account/Login null {\"a\":1} -> 200 L",
                call(() -> ApiCalls.getLoginDetails(json("{\"a\":1}"), handler)));
        assertEquals("POST Account/Forgot null b -> 200 F",
                call(() -> ApiCalls.getForgotDetails("Account/Forgot", json("b"), handler)));
        assertEquals("GET Account/UserDetails?userid=7 bearer t1  -> 200 U",
                call(() -> ApiCalls.getUserDetails("Account/UserDetails?userid=7", handler)));
        assertEquals("POST Account/Post bearer t1 c -> 201 P",
                call(() -> ApiCalls.getPostDetails("Account/Post", json("c"), handler)));
        assertEquals("POST Token/refresh null d -> 200 R",
                call(() -> ApiCalls.getRefreshToken("Token/refresh", json("d"), handler)));
        assertEquals("POST Account/Post null e -> 201 P",
                call(() -> ApiCalls.getPostWithoutHeader("Account/Post", json("e"), handler)));
    }

    @Test
    public void nothingAnsweringHandsTheConnectionMessage() {
        // Code 0 closes the connection unanswered, so the handler gets a message instead of a
        // response.
        reply("Account/Login", 0, "");
        assertEquals("POST Account/Login null g -> Unable to connect to DGS Server!",
                call(() -> ApiCalls.getLoginDetails(json("g"), handler)));
    }
}
