package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppRun;

/** Start: the splash, then the login screen when nobody is logged in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Started once for the class and shared by its tests.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void splashThenLoginScreen() {
        AppRun run = new AppRun();
        // launch returns the first screen, which must be the splash.
        assertEquals(LaunchActivity.class, run.launch().getClass());
        // The splash must hand over to the next screen within 2000 ms.
        Activity shown = run.follow(2000);
        assertEquals(LoginActivity.class, shown.getClass());
        assertTrue(AppRun.visibleTexts(shown).contains("登录"));
    }
}
