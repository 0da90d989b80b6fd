package net.cylalix.app.eyu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Loading the next page over HTTP (FinalHttp, AjaxParams, the main-thread callbacks). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractAutoLoadAdapterTest {
    private HttpServer server;
    private int status = HttpURLConnection.HTTP_OK;

    private String startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/page", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            byte[] reply = body.toByteArray();
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private static class PageAdapter extends AbstractAutoLoadAdapter<String> {
        final String url;
        boolean retryShown;

        PageAdapter(String url) {
            super(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                    "0", "1", "2", "3", "4", "5", "6", "7", "8", "9")));
            this.url = url;
            setListViewStateListener(new ListViewStateListener() {
                public void showLoadingView() {}
                public void hideLoadingView() {}
                public void showRetryView() { retryShown = true; }
                public void hideRetryView() {}
            });
        }

        @Override
        protected Map<String, String> getMap(int totalItemCount) {
            Map<String, String> map = new HashMap<>();
            map.put("start", String.valueOf(totalItemCount));
            return map;
        }

        @Override
        public String computeUrl() {
            return url;
        }

        @Override
        public List<String> loadMoreItem(String entityString) {
            return entityString.isEmpty() ? null : Arrays.asList(entityString.split("&"));
        }
    }

    private static void waitFor(PageAdapter adapter) throws InterruptedException {
        for (int i = 0; i < 500 && (adapter.isLoadingMore()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void postsFormAndAppendsTheShortLastPage() throws Exception {
        PageAdapter adapter = new PageAdapter(startServer());
        adapter.startLoadMore(0, 10, 10);
        waitFor(adapter);
        assertEquals(11, adapter.getCount());
        assertEquals("start=10", adapter.getItem(10));
        assertFalse(adapter.hasMoreData());
    }

    @Test
    public void serverErrorShowsRetry() throws Exception {
        status = HttpURLConnection.HTTP_INTERNAL_ERROR;
        PageAdapter adapter = new PageAdapter(startServer());
        adapter.startLoadMore(0, 10, 10);
        waitFor(adapter);
        assertTrue(adapter.retryShown);
        assertEquals(10, adapter.getCount());
        assertFalse(adapter.hasMoreData());
    }
}
