package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Map;

import backend.Backend;

import net.cylalix.app.eyu.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.AppRun;

/** Register with a phone number and the SMS code the server sends to it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Both tests share this backend, so each one uses a phone number of its own and never sees the
     * other's rows.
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

    /**
     * Fills in everything except the code, requests an SMS code, waits until the backend holds it
     * and picks the teacher type. Register is left unpressed so each test can type its own code.
     */
    private RegisterActivity fill(AppRun run, String phone) {
        LoginActivity login = LoginActivityTest.loginScreen(run);
        AppRun.press(login.findViewById(R.id.registerBtn));
        RegisterActivity register = run.followTo(RegisterActivity.class, 5000);
        AppRun.type((EditText) register.findViewById(R.id.account), phone);
        AppRun.type((EditText) register.findViewById(R.id.name), "赵老师");
        AppRun.type((EditText) register.findViewById(R.id.password), "abc123");
        AppRun.press(register.findViewById(R.id.codeBtn));
        // The wait is on the backend row, not the screen, because the caller reads the code from
        // that row right away.
        AppRun.until("the SMS code", 5000, () -> backend.store.find("smsCodes", "phone", phone) != null);
        AppRun.press(register.findViewById(R.id.teacher));
        return register;
    }

    @Test
    public void registersWithTheSmsCode() {
        final RegisterActivity register = fill(new AppRun(), "13900000001");
        String code = (String) backend.store.find("smsCodes", "phone", "13900000001").get("actCode");
        AppRun.type((EditText) register.findViewById(R.id.secuCodeEt), code);
        AppRun.press(register.findViewById(R.id.regBtn));
        // The screen finishing is the sign of a successful registration. The toast and the user
        // row are checked only after it.
        AppRun.until("the registration", 5000, register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> user = backend.store.find("users", "mobnum", "13900000001");
        assertEquals("赵老师", user.get("name"));
        assertEquals(UserType.TEACHER.toString(), user.get("usertype"));
        assertNull("a new person's id is no school's", backend.store.find("schools", "orgaid", user.get("personid")));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        final RegisterActivity register = fill(new AppRun(), "13900000002");
        String code = (String) backend.store.find("smsCodes", "phone", "13900000002").get("actCode");
        // Any code other than the real one is wrong. If the real code is 000000 the test uses
        // 111111, so the two never match.
        AppRun.type((EditText) register.findViewById(R.id.secuCodeEt), code.equals("000000") ? "111111" : "000000");
        AppRun.press(register.findViewById(R.id.regBtn));
        // Waits for any toast to appear, then checks which one it is.
        AppRun.until("the refusal", 5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertNull(backend.store.find("users", "mobnum", "13900000002"));
        // After a refusal the button must stay clickable so the user can try another code.
        assertTrue(register.findViewById(R.id.regBtn).isClickable());
    }
}
