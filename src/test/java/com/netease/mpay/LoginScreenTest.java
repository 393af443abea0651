package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.mpay.widget.R;

import org.junit.Test;

public class LoginScreenTest extends ServerTest {

    @Test
    public void loginScreenWithNoKeptAccountShowsTheForm() {
        Activity game = game();
        new MpayApi(game, "g1").login(new Recorder(), null);
        Intent intent = started(game);
        assertEquals(MpayLoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = open(intent);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.netease_mpay__login_empty_logins).getVisibility());
        assertTrue(screen.findViewById(R.id.netease_mpay__login_kept_logins) == null
                || screen.findViewById(R.id.netease_mpay__login_kept_logins).getVisibility() != View.VISIBLE);
    }
}
