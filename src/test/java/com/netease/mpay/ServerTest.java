/*
 * Base of all these Robolectric tests: before each test a new LoginServerStub starts on port 0,
 * and Constants.serverBaseUrl points the SDK at it; after the test it stops. The SDK does its
 * network work on background threads and posts results to the main looper, which Robolectric runs
 * only when idled, so waitFor and waitForStartedTasks idle it in a loop. open turns an intent that
 * the SDK started into a created, resumed activity, and Recorder keeps the AuthenticationCallback
 * calls for assertions.
 */
package com.netease.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mpay.server.LoginServerStub;
import com.netease.mpay.widget.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests: starts the login server's stand-in on a free loopback port and points the
 * SDK at it; helpers to run the main looper until background work has reported.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected LoginServerStub server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. serverBaseUrl is a static field, so it is set
        // again for every test and whenever a test restarts the server.
        server = LoginServerStub.start(0);
        Constants.serverBaseUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    protected static void waitFor(BooleanSupplier condition) {
        // There is a 10-second wall-clock limit. The condition is checked before the first idle,
        // so a condition that already holds returns without running the looper; otherwise each
        // pass runs posted callbacks and then sleeps 5 ms so background threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what the SDK tells the game. */
    protected static class Recorder implements AuthenticationCallback {
        /**
         * These fields stay null or false until the SDK calls back, and tests poll them with
         * waitFor.
         */
        public User loggedIn;
        public User bound;
        public String loggedOut;
        public boolean finished;

        public void onLoginSuccess(User user) {
            loggedIn = user;
        }

        public void onLogout(String userId) {
            loggedOut = userId;
        }

        public void onDialogFinish() {
            finished = true;
        }

        public void onGuestBindSuccess(User user) {
            bound = user;
        }
    }

    /** A plain activity standing for the game. */
    protected static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The next activity the given one started, or null. */
    protected static Intent started(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call for the
        // same start returns the next intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen of an intent that the SDK built. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The class is loaded by the name in the intent's component. The unchecked cast means
            // a caller expecting the wrong type gets a ClassCastException at its own assignment.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start and resume; the idle afterwards runs whatever those steps
            // posted.
            ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a URS account in on the ursLogin screen, so that the device keeps it (signed in, last used). */
    protected static void signInUrs(String username, String password) {
        Bundle extras = new Bundle();
        // Extra "0" carries the game id "g1", the same value as SignedInTest.GAME.
        extras.putString("0", "g1");
        Activity screen = open(MpayLoginActivity.getLaunchIntent(game(), "ursLogin", extras));
        ((TextView) screen.findViewById(R.id.netease_mpay__login_urs)).setText(username);
        ((TextView) screen.findViewById(R.id.netease_mpay__login_password)).setText(password);
        screen.findViewById(R.id.netease_mpay__login_login).performClick();
        // The login screen finishes only once the sign-in has gone through, so waiting for
        // isFinishing waits for the whole sign-in.
        waitFor(screen::isFinishing);
    }

    /** The text of a TextView of the screen. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the background tasks started so far have run (execute() runs them one after another). */
    protected static void waitForStartedTasks() {
        final boolean[] done = {false};
        // execute() queues this empty task behind every task started earlier. Its onPostExecute
        // runs on the main looper after theirs, and the one-element array lets the anonymous class
        // set the flag.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }
}
