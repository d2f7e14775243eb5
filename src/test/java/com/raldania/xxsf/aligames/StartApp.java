/*
 * Runs the whole start as a printout rather than assertions. It starts the platform server with
 * the opening delay from the open.in system property, registers a UC receiver that prints init and
 * login, and launches the activity that the package manager lists as the launcher. It then steps
 * time in 100 ms slices, printing each newly shown dialog and toast and granting any permission
 * request as a user would. It stops when the web view loads an http address or the step limit runs
 * out.
 */
package com.raldania.xxsf.aligames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raldania.xxsf.aligames.ui.MainActivity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.uc.gamesdk.UCGameSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/**
 * The start: the platform stand-in on loopback, then the launcher activity under Robolectric,
 * the permissions granted as a user grants them, printing what each screen shows.
 * Run with: mvn -q test -Dtest=StartApp [-Dopen.in=SECONDS]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Dialogs already printed, so that each dialog is printed once across the repeated
     * printScreens calls.
     */
    private final Set<Dialog> printed = new HashSet<>();
    /**
     * Number of toasts already printed; printScreens prints only those beyond it.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        // Long.getLong returns the default 0 when open.in is unset or not a number, so by default
        // the service opens at once.
        PlatformServer.start(Long.getLong("open.in", 0));
        UCGameSdk.defaultSdk().registerSDKEventReceiver(new SDKEventReceiver() {
            @Subscribe(event = 1)
            private void onInitSuccess() {
                System.out.println("[uc] init ok");
            }

            @Subscribe(event = 4)
            private void onLoginSuccess(String sid) {
                System.out.println("[uc] login ok, sid " + sid);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("[start] " + launch.getComponent().getClassName() + ", service opens in " + Long.getLong("open.in", 0) + " s");
        // The cast throws if the launcher is not a MainActivity; getX5WebView is used below.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        printScreens();
        // The second child of the web view's parent is the view that MainActivityTest checks is
        // the start image.
        System.out.println("[screen] start image shown: "
                + (((ViewGroup) activity.getX5WebView().getParent()).getChildAt(1).getVisibility() == View.VISIBLE));
        String url = null;
        // steps of 100 ms on the looper's clock and on the wall clock, which the server reads
        for (long step = 0; url == null && step < (Long.getLong("open.in", 0) + 20) * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            printScreens();
            // getLastRequestedPermission keeps returning the same request after it is granted, so
            // checking the first permission below keeps one request from being answered twice.
            String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                    : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            if (asked != null && app.checkSelfPermission(asked[0]) != PackageManager.PERMISSION_GRANTED) {
                System.out.println("[permissions] asked: " + String.join(", ", asked) + " -> granted");
                shadowOf(app).grantPermissions(asked);
                // The test delivers the callback itself after granting through the shadow; an int
                // array of zeros means every entry is PERMISSION_GRANTED.
                activity.onRequestPermissionsResult(0, asked, new int[asked.length]);
            }
            String loaded = shadowOf(activity.getX5WebView()).getLastLoadedUrl();
            // Only http(s) addresses end the wait; javascript: calls and about:blank loads do not.
            if (loaded != null && loaded.startsWith("http")) {
                url = loaded;
            }
            Thread.sleep(100);
        }
        // One more second lets work posted after the page load run before the last printout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        printScreens();
        System.out.println("[webview] " + url);
    }

    /**
     * Prints dialogs and toasts that appeared since the previous call, and marks dialogs already
     * closed.
     */
    private void printScreens() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (printed.add(dialog)) {
                List<String> texts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), texts);
                System.out.println("[dialog] " + String.join(" | ", texts) + (dialog.isShowing() ? "" : " (closed)"));
            }
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Walks the tree depth first in child order and gathers the non-empty texts of visible views;
     * a view that is not VISIBLE is skipped with its whole subtree.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
