/*
 * Base class for the app's Robolectric tests: it starts one FarmServer for the whole test JVM and
 * gives subclasses helpers to launch activities, type, click, read text and wait for asynchronous
 * server answers. Every wait goes through waitFor, which keeps draining the main looper, because
 * answers are delivered to the UI only when that looper runs. The network and offline helpers swap
 * OkGo's shared HTTP client for the length of one step. post, signIn and crop call the server
 * directly, bypassing the UI, to seed state or fetch beans before a screen is launched.
 */
package cn.misano.happyfarm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.server.FarmServer;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;
import cn.misano.happyfarm.utils.conf;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app under Robolectric against the stand-in server, started once on a free port of this
 * machine; conf's happyfarm.server setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FarmTestCase {

    /**
     * Shared by every subclass; built once when the class is first initialised.
     */
    static final FarmServer server;

    static {
        // Port 0 lets the server pick the port, so baseUrl reports the real one.
        try {
            server = new FarmServer(0, FarmServer.DATA_FILE);
        } catch (IOException e) {
            // A static initialiser cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new IllegalStateException(e);
        }
        // Set inside the class initialiser, so the property is already in place when the first
        // test method runs.
        System.setProperty("happyfarm.server", server.baseUrl());
    }

    /**
     * setup() drives the activity through create, start and resume before it is returned.
     */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> type) {
        // Builds an explicit intent for the same class, for tests that need no extras.
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the main looper until the condition holds, the way server answers arrive. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second budget; the condition is checked after every looper drain, then again about
        // every 20 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws an AssertionError, which also ends the loop.
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    static Intent waitForStart(final Activity from) throws Exception {
        // A one-slot array lets the lambda hand back the intent, since getNextStartedActivity
        // removes it from the queue once it has been read.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    static void click(Activity activity, int id) {
        // Draining before the click lets pending UI work settle; draining after it runs whatever
        // the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View parent, int id) {
        // Unlike the Activity overload this one does not drain the looper, so callers wait
        // themselves when the click starts a request.
        parent.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the whole window through its decor view, so views outside the content layout
        // are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The list's adapter, once the server's answer has set it. */
    static ListAdapter loaded(final AdapterView<?> list) throws Exception {
        waitFor(() -> list.getAdapter() != null);
        return (ListAdapter) list.getAdapter();
    }

    /** Pulls to refresh, as the gesture does, and waits for the reload to end. */
    static void pullToRefresh(final SwipeRefreshLayout refresh) throws Exception {
        // The listener is private to SwipeRefreshLayout, so it is read by reflection under its
        // field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set before calling the listener, so waiting for isRefreshing to turn false means the
        // reload has reset it.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the step with every request passing through the given network. */
    static void network(Interceptor network, Step step) throws Exception {
        // OkGo keeps its client in a static field, which is why get and set take null as the
        // instance.
        Field client = OkGo.class.getDeclaredField("client");
        client.setAccessible(true);
        Object online = client.get(null);
        client.set(null, new OkHttpClient.Builder().addInterceptor(network).build());
        try {
            step.run();
        } finally {
            // Restored in finally so a failing step does not leave later tests on the swapped
            // client.
            client.set(null, online);
        }
    }

    /** Runs the step with the network down: every request fails as a lost connection does. */
    static void offline(Step step) throws Exception {
        network(chain -> {
            // Every request chain throws before it reaches the server.
            throw new IOException("offline");
        }, step);
    }

    /** Waits until the latest dialog, shown while a request runs, has been closed. */
    static void waitForDialogClosed() throws Exception {
        // Captured before waiting, so this must be called after the dialog has been shown.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    static String loadedUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    static String post(String url, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Fields alternate name and value: post(url, "input", "x") sends one field, input=x; an
        // odd count throws at the final index.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // A blocking call on the test thread; try-with-resources closes the response after its
        // body is read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Stores the session the way LoginActivity does after a successful login of user 1. */
    static void signIn() throws IOException {
        String body = post(conf.login, "phone", "13800000001", "pwd", "123456");
        // The raw login response body is stored unparsed, with userid fixed at 1.
        SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "userData", body);
        SharedPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "userid", "1");
    }

    static CropsListBean.DataBean crop(String title) throws IOException {
        String body = post(conf.findCropsByBiaoti, "input", title);
        // Takes the first match of the title search; a search with no result throws when index 0
        // is read.
        return new Gson().fromJson(body, CropsListBean.class).getData().get(0);
    }
}
