/*
 * Tests script replies with reply, seed a saved login with signIn, start a screen with
 * Robolectric, and call waitFor until the effect they assert has happened. The remaining helpers
 * read the next started activity, the showing dialog's message, the latest snackbar or toast, and
 * the saved login. setUpApp starts the server once, then clears the request log, the scripts and
 * the shared Application and logout-timer statics before each test.
 */
package com.fensatec.del_e.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a server on 127.0.0.1 whose replies each test scripts,
 * by path, through the BASEURL setting. A path's last scripted reply answers again; code 0 drops
 * the connection unanswered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** A request the app sent: method, path with query, Authorization header, body. */
    static final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
    /**
     * Keyed by path without the query; each queue holds {code, body} pairs in scripted order.
     */
    static final Map<String, Deque<Object[]>> replies = new ConcurrentHashMap<>();
    /**
     * Static, so one server on an OS-chosen port (0) serves every test in the JVM.
     */
    static HttpServer server;

    android.app.Application app;

    @Before
    public void setUpApp() throws Exception {
        // Only the first setup creates the server and sets the base URL; later tests reuse both.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/api/", exchange -> {
                // The path after "/api/" keeps its query, for example
                // "Account/UserDetails?userid=7".
                String path = exchange.getRequestURI().toString().substring("/api/".length());
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // A missing Authorization header is stored as null, which the tests see as "null"
                // when joined.
                requests.add(new String[]{exchange.getRequestMethod(), path,
                        exchange.getRequestHeaders().getFirst("Authorization"), body});
                // Dropping the query lets one script answer every userid.
                Deque<Object[]> queue = replies.get(path.split("\\?")[0]);
                // Example: 401 then 200 scripted for a path; the first request polls the 401,
                // leaving one entry, which peek then returns on every later request. An unscripted
                // path gets 404 with an empty body.
                Object[] reply = queue == null ? new Object[]{404, ""} : queue.size() > 1 ? queue.poll() : queue.peek();
                if ((int) reply[0] == 0) {
                    // Closing without headers makes the client see a failed connection.
                    exchange.close();
                    return;
                }
                byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
                // The length is the byte count, not the character count, so non-ASCII bodies are
                // framed correctly.
                exchange.sendResponseHeaders((int) reply[0], bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            System.setProperty("del_e.baseurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        }
        requests.clear();
        replies.clear();
        // A paused choreographer makes frames follow the looper clock that waitFor advances.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // These statics hold the loaded account, play state and pending logout, so each test
        // starts with none.
        Application.data.clear();
        Application.dataCord = null;
        Application.isMainActivity = false;
        Application.PLAYURLNEW = null;
        LogOutTimerUtil.stopLogoutTimer();
    }

    static void reply(String path, int code, String body) {
        // Replies for a path are appended in call order, so a test's first scripted reply answers
        // first.
        replies.computeIfAbsent(path, p -> new ArrayDeque<>()).add(new Object[]{code, body});
    }

    /** Saves a coordinator's or a user's login as LoginActivity does. */
    void signIn(String logintype) {
        // The values the tests check: bearer "t1", refresh "r1", userid "7" in the query.
        Application.saveString("token", "t1", app);
        Application.saveString("refreshToken", "r1", app);
        Application.saveString("userid", "7", app);
        Application.saveString("subuserid", "8", app);
        Application.saveString("logintype", logintype, app);
        Application.saveString("id", "ann", app);
        Application.saveString("password", "pw", app);
        Application.saveBool("isLogin", true, app);
    }

    /** Runs the main looper and its clock, frames too, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time, after which the test fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Advancing the main looper's clock by 10 ms runs anything posted to it, delayed tasks
            // and frames included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep gives the server and HTTP client threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the activity opens, waited for. */
    static Intent next(Activity activity) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next one.
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    static void assertOpens(Activity activity, Class<?> screen) {
        // Compared by class name, from the intent's component.
        assertEquals(screen.getName(), next(activity).getComponent().getClassName());
    }

    /** The message of the dialog now showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is showing and has a message view.
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message == null ? null : message.getText().toString();
    }

    /** The text of the snackbar the activity shows, waited for. */
    static String snackbar(Activity activity) {
        TextView[] text = new TextView[1];
        // The snackbar's text view appears in the activity's hierarchy once the snackbar is shown.
        waitFor(() -> (text[0] = activity.findViewById(android.support.design.R.id.snackbar_text)) != null);
        return text[0].getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void assertLoggedOut() {
        // Matches the false-status path in CamListActivity: id and password saved as null read
        // back null, and isLogin reads false.
        assertEquals(null, Application.getSaveString("id", app));
        assertEquals(null, Application.getSaveString("password", app));
        assertEquals(false, Application.getSaveBool("isLogin", app));
    }
}
