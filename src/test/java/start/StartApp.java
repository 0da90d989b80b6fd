package start;

import android.app.Activity;

import java.io.File;

import backend.Backend;
import imserver.ImServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README, "Start"): the backend stand-in and the IM stand-in on its port + 1, then
 * the manifest's Application and launcher activity, followed to the first screen the program shows;
 * prints it and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static Backend backend;
    protected static ImServer im;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = AppRun.startBackend();
        System.out.println("Backend stand-in at " + backend.url());
        im = ImServer.start(backend.port() + 1);
    }

    @AfterClass
    public static void stopServers() {
        // The servers stop in the reverse order they started. These hooks and the fields they use
        // are static because JUnit only runs static @BeforeClass and @AfterClass methods.
        im.stop();
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        Activity launcher = run.launch();
        System.out.println("Started " + launcher.getClass().getName());
        Activity shown = run.follow(3000);
        File png = AppRun.screenshot(shown, new File("target/start-screen.png"));
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : AppRun.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
        // ShadowToast gives null when no toast was shown, so this line prints only if one
        // appeared.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
