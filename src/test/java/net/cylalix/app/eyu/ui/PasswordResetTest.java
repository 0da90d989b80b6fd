package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import backend.Backend;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.reset.PasswordResetActivity;
import net.cylalix.app.eyu.ui.reset.SecurityCodeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppRun;

/** Reset a forgotten password by the SMS code, then the program logs in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /**
     * One backend serves the whole class; it starts once before the first test and stops after the
     * last.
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
    public void resetsThePasswordBySmsCodeAndLogsIn() {
        AppRun run = new AppRun();
        LoginActivity login = LoginActivityTest.loginScreen(run);
        AppRun.press(login.findViewById(R.id.smslogin));
        SecurityCodeActivity code = run.followTo(SecurityCodeActivity.class, 5000);
        AppRun.type((EditText) code.findViewById(R.id.et_phone), "13800000003");
        AppRun.press(code.findViewById(R.id.codeBtn));
        // The code row is read only once the button turns disabled. If it were read before the
        // request went out, find would return no row and get would throw.
        AppRun.until("the SMS code", 5000, () -> !code.findViewById(R.id.codeBtn).isEnabled());
        AppRun.type((EditText) code.findViewById(R.id.securityCode),
                (String) backend.store.find("smsCodes", "phone", "13800000003").get("actCode"));
        AppRun.press(code.findViewById(R.id.nextBtn));
        PasswordResetActivity reset = run.followTo(PasswordResetActivity.class, 5000);
        AppRun.type((EditText) reset.findViewById(R.id.password1), "newpass1");
        AppRun.type((EditText) reset.findViewById(R.id.password2), "newpass1");
        AppRun.press(reset.findViewById(R.id.nextBtn));
        // Reaching the main screen means the program logged in on its own after the reset.
        run.followTo(MainActivity.class, 10000);
        // The server row proves the reset reached the backend. The stored preference and the login
        // flag prove the program logged in with the new password.
        assertEquals("newpass1", backend.store.find("users", "personid", "3003").get("password"));
        assertEquals("newpass1", EyuPreference.I().getPwd());
        assertTrue(EyuPreference.I().getBoolean("ifhaslogin", false));
    }
}
