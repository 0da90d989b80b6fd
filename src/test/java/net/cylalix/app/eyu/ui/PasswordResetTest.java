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
        login.findViewById(R.id.smslogin).performClick();
        SecurityCodeActivity code = run.followTo(SecurityCodeActivity.class, 5000);
        ((EditText) code.findViewById(R.id.et_phone)).setText("13800000003");
        code.findViewById(R.id.codeBtn).performClick();
        AppRun.until("the SMS code", 5000, () -> !code.findViewById(R.id.codeBtn).isEnabled());
        ((EditText) code.findViewById(R.id.securityCode))
                .setText((String) backend.store.find("smsCodes", "phone", "13800000003").get("actCode"));
        code.findViewById(R.id.nextBtn).performClick();
        PasswordResetActivity reset = run.followTo(PasswordResetActivity.class, 5000);
        ((EditText) reset.findViewById(R.id.password1)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.password2)).setText("newpass1");
        reset.findViewById(R.id.nextBtn).performClick();
        run.followTo(MainActivity.class, 10000);
        assertEquals("newpass1", backend.store.find("users", "personid", "3003").get("password"));
        assertEquals("newpass1", EyuPreference.I().getPwd());
        assertTrue(EyuPreference.I().getBoolean("ifhaslogin", false));
    }
}
