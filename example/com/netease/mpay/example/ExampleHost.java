/*
 * Runs the whole example inside one Robolectric test method. LoginServerStub is started and its
 * url is handed to ExampleGameActivity through the launch intent, then the activity is built and
 * set up, which runs its login call. If the game started another activity, that activity is built
 * from the very same intent. settle then polls its view tree until the view tree stops changing,
 * and the texts that collect gathers are printed with the game's received callbacks. The server is
 * stopped in finally on every path.
 */
package com.netease.mpay.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.MpayLoginActivity;
import com.netease.mpay.server.LoginServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The host of the example (run by ExampleMain, not a test): starts the login server's stand-in
 * on a free loopback port, starts ExampleGameActivity under Robolectric pointed at it, opens the
 * login screen the game's login call started and prints the screen's visible texts and buttons,
 * then what the game's callbacks received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        LoginServerStub server = LoginServerStub.start(0);
        // Everything that can throw sits inside try, so server.stop runs even when building an
        // activity fails.
        try {
            System.out.println("[host] login server stand-in at " + server.url());
            Intent launch = new Intent(Intent.ACTION_MAIN).putExtra(ExampleGameActivity.EXTRA_SERVER, server.url());
            // setup() takes the activity through create, start and resume, so its onCreate login
            // call has already run when get() returns.
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, launch).setup().get();
            // Robolectric only records the started intent and does not launch it; null means
            // nothing was started while the game was being set up.
            Intent started = shadowOf(game).getNextStartedActivity();
            if (started == null) {
                System.out.println("[host] the game's login call started no screen");
            } else {
                System.out.println("[host] login call started " + started.getComponent().getClassName());
                // The screen is built from the exact intent the game produced, so it receives the
                // same extras and component as in a real launch.
                MpayLoginActivity screen = Robolectric.buildActivity(MpayLoginActivity.class, started).setup().get();
                List<String> shown = settle(screen.getWindow().getDecorView());
                System.out.println("[host] the login screen shows:");
                for (String line : shown) {
                    System.out.println("  " + line);
                }
            }
            System.out.println("[host] callbacks the game received: "
                    + (game.received.isEmpty() ? "none" : game.received));
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until what the screen shows stays the same for a while; returns it. */
    private static List<String> settle(View root) throws InterruptedException {
        List<String> last = null;
        // stableSince marks when the collected texts last changed, and end caps the whole wait at
        // 5000 ms even if the screen never settles.
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 5000;
        while (System.currentTimeMillis() < end) {
            // Running the main looper's pending tasks lets posted UI updates reach the views
            // before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> now = new ArrayList<String>();
            collect(root, now);
            // The first pass always counts as a change because last starts null. Example: the
            // texts change at 0 ms and at 100 ms and then stay the same; the loop breaks on the
            // first pass more than 500 ms after 100 ms, at roughly 620 ms.
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 500) {
                break;
            }
            // The short sleep gives work on other threads real time to progress between looper
            // runs.
            Thread.sleep(20);
        }
        // After a timeout this is the last pass's texts, which may still have been changing.
        return last;
    }

    /** Adds the texts of the visible TextViews and Buttons under the view, in tree order. */
    private static void collect(View view, List<String> out) {
        // Returning here skips the whole subtree, so the children of an invisible or gone view are
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString().trim();
            String hint = text.getHint() == null ? "" : text.getHint().toString().trim();
            // Button and EditText both extend TextView, so they are labeled here; any other
            // TextView counts as plain text.
            String kind = view instanceof Button ? "button" : view instanceof EditText ? "field" : "text";
            // Typed text takes precedence over the hint, and a view with neither adds nothing.
            // Example: an empty EditText with the hint "Password" adds "field (hint): Password".
            if (!value.isEmpty()) {
                out.add(kind + ": " + value);
            } else if (!hint.isEmpty()) {
                out.add(kind + " (hint): " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
