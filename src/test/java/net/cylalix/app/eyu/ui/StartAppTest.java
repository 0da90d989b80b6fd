package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import start.AppRun;
import start.StartApp;

/** The start command's program: once a user signs in, it is signed in to chat on the IM stand-in it started. */
public class StartAppTest extends StartApp {

    @Test
    public void signedInUserReachesChat() {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
        // the sign-in carries the teacher's subjects and that she is a class master
        assertEquals("[{\"subjectId\":\"s1\",\"subjectName\":\"语文\"}]", im.login("3001").getSubject());
        assertEquals(1, im.login("3001").getMaster());
    }
}
