package com.cylalix.app.educloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.app.educloud.entity.HomeWorkItem;
import net.cylalix.app.eyu.ui.LoginActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.widget.FragmentTabHost;

import backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRun;

/** From the program's start: log in, open EduCloud from the discovery portal, pick a class, see its homework. */
@RunWith(RobolectricTestRunner.class)
public class EduCloudFromMainTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = EduCloudServer.get();
    }

    @Test
    public void teacherOpensEduCloudFromTheDiscoveryPortal() {
        AppRun run = new AppRun();
        run.launch();
        LoginActivity login = run.followTo(LoginActivity.class, 5000);
        ((EditText) login.findViewById(net.cylalix.app.eyu.R.id.account)).setText("wanglaoshi");
        ((EditText) login.findViewById(net.cylalix.app.eyu.R.id.password)).setText("123456");
        login.findViewById(net.cylalix.app.eyu.R.id.loginBtn).performClick();
        MainActivity main = run.followTo(MainActivity.class, 10000);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppRun.step();
        WebView page = findWebView(main.getWindow().getDecorView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, backend.url() + "/portal/native_821");
        EduCloudActivity edu = run.followTo(EduCloudActivity.class, 5000);

        AppRun.until("the teacher's classes", 5000, () -> {
            edu.findViewById(com.cylalix.eduCloud.R.id.title).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
        });
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(com.cylalix.eduCloud.R.id.listView_class);
        classes.performItemClick(null, 0, 0);
        assertEquals("三年级(1)班", ((TextView) edu.findViewById(com.cylalix.eduCloud.R.id.title)).getText().toString());
        HomeWorkItem item = (HomeWorkItem) ((ListView) edu.findViewById(com.cylalix.eduCloud.R.id.assignmentList))
                .getAdapter().getItem(EduCloudHomeTest.rowOf(edu, "hw-1"));
        assertEquals("第1课 大青树下的小学", item.getHomeworkName());
    }

    static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
