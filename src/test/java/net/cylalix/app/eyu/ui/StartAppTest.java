package net.cylalix.app.eyu.ui;

import org.junit.Test;

import start.AppRun;
import start.StartApp;

/** The start command's program: once a user signs in, it is signed in to chat on the IM stand-in it started. */
public class StartAppTest extends StartApp {

    @Test
    public void signedInUserReachesChat() {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        // The IM sign-in follows the app login asynchronously, so it is polled for up to 15
        // seconds.
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
    }
}
