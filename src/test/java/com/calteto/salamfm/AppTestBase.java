/*
 * Each test's setup clears static singletons by reflection so earlier tests can't leak state. It
 * then installs a dispatcher that logs every request and answers from the answers map, with 404
 * for unknown paths, and binds it to loopback port 80; teardown shuts it down. Tests script
 * replies with answer, start the app with startApp, and move the main looper and started services
 * on with idle, waitFor and runStartedServices.
 */
package com.calteto.salamfm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteto.salamfm.Retrofit.RetrofitClient;
import com.calteto.salamfm.ui.home.HomeFragment;
import com.calteto.salamfm.ui.home.HomeViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Does the host's part: resets the app's static state, serves the backend's host
 * (radio-station.example, port 80) from answers that a test sets, starts Firebase and the activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Keyed by encoded path without the query, so one answer covers every query string on that
     * path.
     */
    final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Full request paths with queries, in arrival order; copy-on-write lets the server thread
     * append while waitFor reads.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    final MockWebServer server = new MockWebServer();

    @Before
    public void setUpHost() throws Exception {
        // Firebase instances and the cached statics below are cleared so each test starts from
        // null; RetrofitClient.getInstance then builds a fresh Retrofit.
        FirebaseApp.clearInstancesForTest();
        setStatic(SharedPreferenceClass.class, "msharedPreferences", null);
        setStatic(SharedPreferenceClass.class, "editor", null);
        setStatic(RetrofitClient.class, "retrofit", null);
        setStatic(Class.forName("com.google.firebase.messaging.TopicsStore"), "topicsStoreWeakReference", null);
        HomeFragment.liveUrl = null;
        HomeViewModel.liveUrl = null;
        // running is static and feeds the ActivityManager shadow, so it is emptied before each
        // test.
        running.clear();
        // A default reply for this path; a test may overwrite it with answer before starting the
        // app.
        answer("/app/db/check.json", 200, "\"false\"");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath has no query, matching the map's keys, while getPath keeps it for
                // the request log.
                String path = request.getRequestUrl().encodedPath();
                requests.add(request.getPath());
                MockResponse answer = answers.get(path);
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 80);
    }

    @After
    public void stopHost() throws Exception {
        server.shutdown();
    }

    void answer(String path, int code, String body) {
        answers.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static ActivityController<HomeActivity> controller;
    static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();

    static HomeActivity startApp() {
        // Set up before the activity so Firebase's provider has run by the time the app starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.calteto.salamfm.firebaseinitprovider");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(300);
        return controller.get();
    }

    static HomeActivity showScreen(HomeActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(item);
        idle(300);
        return activity;
    }

    /** Runs each service that the app started, as the host does, and lists it as running. */
    static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Creates the service class named in the intent, then calls onStartCommand with flags
            // 0 and start id 1.
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = started.getComponent();
            running.add(info);
            // The whole list is set again each time, so the shadow reports every service started
            // so far.
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
        }
    }

    /** Runs the main looper for about the given time, in small steps, letting other threads work. */
    static void idle(long millis) {
        // Steps of 10 ms of looper time: idle(300) makes 30 steps, and each sleeps 5 ms of real
        // time so network and player threads can progress.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds of its time at most. */
    static void waitFor(BooleanSupplier condition) {
        // 100 rounds of idle(100) give the limit; the final assert fails the test if the condition
        // still doesn't hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The dialog on screen, or null. */
    static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts shown in a view tree, in order. */
    static void collectTexts(View view, List<String> texts) {
        // Hidden views are skipped with their subtrees, so texts under a GONE parent never appear.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; each view comes before its children, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
