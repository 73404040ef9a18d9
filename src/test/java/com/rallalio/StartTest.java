/*
 * Checks what the startup activity opens after its splash delay, both when nobody is logged in and
 * when a session exists. Time is moved forward on the main looper, and the activities the startup
 * activity started are read back from its shadow.
 */
package com.rallalio;

import android.content.Intent;
import android.os.Looper;

import com.rallalio.activity.LoginActivity;
import com.rallalio.activity.SplashActivity;
import com.rallalio.activity.StartupActivity;
import com.rallalio.app.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends TestBase {

    /* Job 1: the splash shows for 2 s, then the home screen and, with nobody logged in, login over it. */
    @Test
    public void startOpensHomeThenLoginWhenLoggedOut() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // At 1900 ms the two-second delay has not run out, so nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(startup).getNextStartedActivity());
        assertFalse(startup.isFinishing());

        // 200 ms more brings the total to 2100 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent first = shadowOf(startup).getNextStartedActivity();
        // Started intents come back most recent first, so login, started after home, comes out
        // first.
        Intent second = shadowOf(startup).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(startup.isFinishing());
    }

    /**
     * With a saved session, only the home screen is started.
     */
    @Test
    public void startOpensOnlyHomeWhenLoggedIn() {
        // The session is saved before the activity is built, so the startup check already sees the
        // user as logged in.
        new SessionManager(app).createLoginSession("7", "Ada", "Lee", "ada@example.com", "90802", "94105");
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SplashActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        // The second read returns null, so no login screen was started.
        assertNull(shadowOf(startup).getNextStartedActivity());
    }
}
