/*
 * A small game activity for the example that starts the SDK's login flow as soon as it is created
 * and records every callback event. If the launch intent carries a server url, that url is first
 * written into Constants.serverBaseUrl. Then an MpayApi is made for GAME_ID and its login call
 * receives a callback whose four methods all go through report. report appends each event to
 * received and prints it, so a host can inspect the list once the activity has been set up.
 */
package com.netease.mpay.example;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.Constants;
import com.netease.mpay.MpayApi;
import com.netease.mpay.User;

/**
 * An example game screen: it points the SDK at the login server named in its intent (extra
 * "server"), makes an MpayApi and calls its login entry, printing what each callback receives.
 */
public class ExampleGameActivity extends Activity {

    public static final String EXTRA_SERVER = "server";

    public static final String GAME_ID = "example_game";

    MpayApi api;

    /** What the callbacks received, in order. */
    final List<String> received = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String server = getIntent().getStringExtra(EXTRA_SERVER);
        // Without the extra, serverBaseUrl keeps whatever value it already holds. The field is
        // assigned through the class, so the change applies to the whole process, not just to this
        // activity.
        if (server != null) {
            Constants.serverBaseUrl = server;
        }
        api = new MpayApi(this, GAME_ID);
        api.login(new AuthenticationCallback() {
            public void onLoginSuccess(User user) {
                report("onLoginSuccess: " + describe(user));
            }

            public void onLogout(String userId) {
                report("onLogout: userId=" + userId);
            }

            public void onDialogFinish() {
                report("onDialogFinish");
            }

            public void onGuestBindSuccess(User user) {
                report("onGuestBindSuccess: " + describe(user));
            }
        }, null);
    }

    /**
     * received keeps growing for the activity's lifetime and is never cleared, so it holds events
     * in the order they arrived.
     */
    void report(String line) {
        received.add(line);
        System.out.println("[game] callback " + line);
    }

    /**
     * user must be non-null; a null field is printed as the text "null" by string concatenation.
     */
    static String describe(User user) {
        return "userId=" + user.userId + " loginType=" + user.loginType + " deviceId=" + user.deviceId
                + " token=" + user.token + " bindUserId=" + user.bindUserId;
    }
}
