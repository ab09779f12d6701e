package com.zalvarex.android.Salomon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import powderapi.PowderApiServer;

/**
 * Runs each test against the Powder API stand-in on a free loopback port, back at its seeded data.
 * The server stays up between tests, so that no request of an earlier test is left hanging.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestCase {

    private static PowderApiServer server;
    protected PowderApiServer api;

    @Before
    public void startApi() throws IOException {
        if (server == null) {
            server = new PowderApiServer(0);
            server.start();
        }
        api = server;
        api.reset();
        System.setProperty("powder.api.url", api.getRoot());
    }

    @After
    public void clearApi() {
        System.clearProperty("powder.api.url");
    }

    /** The root of a loopback port that nothing listens on, for a server that is down. */
    public static String downRoot() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Runs the main looper until the condition holds, while background requests finish. The
     * simulated clock moves on too, for work that waits on it (Picasso batches its results).
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text shown in the view and its children, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of each row of a list, drawn by its adapter. */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Taps a list's row as the user would, through the row's own view. */
    public static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** How many alerts with this text have been shown. */
    public static long alertsWith(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof android.support.v7.app.AlertDialog
                && texts(dialog.getWindow().getDecorView()).contains(text)).count();
    }

    /** The dialog of this class shown last. */
    public static <T extends Dialog> T latestDialog(Class<T> kind) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (kind.isInstance(shown.get(i))) return kind.cast(shown.get(i));
        }
        return null;
    }
}
