package com.misarel.gsp.android.payment.channel.alipay_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.gsp.android.payment.TransactionCallback;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import paymentserver.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelAlipay_NewTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static HttpServer server;

    private Activity activity;
    private String host;
    private volatile String outcome;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = PaymentServer.start(0, new PrintStream(serverLog, true, "UTF-8"));
        }
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GspMetaHive.getInstance().setGspAppId("app7");
        GspMetaHive.getInstance().setGameUserId("user9");
        PaymentAgent.setPaymentHost(host);
    }

    @After
    public void tearDown() {
        PayTask.setResultStatus(null);
    }

    @Test
    public void paidBuyReachesOnSuccessWithTheServersOrderIdAndIsTracked() throws Exception {
        PayTask.setResultStatus("9000");

        String result = buy("gem100", 6.0);

        assertTrue(result, result.startsWith("success:app7-"));
        assertTrue(serverLog(), serverLog().contains("order " + result.substring("success:".length()) + " gem100 6.00"));
        waitFor("dc app7 channel=alipay_new&user=user9&result=success&ecode=9000&emsg=pay+success%21");
    }

    @Test
    public void payTaskStatusesReachTheirCallbacks() throws Exception {
        PayTask.setResultStatus("8000");
        assertTrue(buy("gem100", 6.0).startsWith("pending:app7-"));

        PayTask.setResultStatus(null);
        assertTrue(buy("gem100", 6.0).startsWith("abort:app7-"));
        waitFor("result=abort&ecode=6001");

        PayTask.setResultStatus("4000");
        assertEquals("failed:TRANSACTION_UNKNOWN:pay failuer.", buy("gem100", 6.0));
        waitFor("result=failed&ecode=4000");
    }

    @Test
    public void refusedOrderAndHttpErrorAreInitFailures() throws Exception {
        String refused = buy("gem100", 0);
        assertTrue(refused, refused.startsWith("failed:TRANSACTION_INIT_FAILURE:{\"result\":\"failed\""));
        assertTrue(refused, refused.contains("price not above 0"));
        assertEquals("初始化订单号失败！", ShadowToast.getTextOfLatestToast());
        waitFor("result=failed&ecode=" + GspErrorCode.TRANSACTION_INIT_FAILURE.getValue());

        PaymentAgent.setPaymentHost(host + "missing/");
        String httpError = buy("gem100", 6.0);
        assertTrue(httpError, httpError.startsWith("failed:TRANSACTION_INIT_FAILURE:"));
        assertEquals("初始化订单号错误！", ShadowToast.getTextOfLatestToast());
    }

    private String buy(String productId, double price) throws Exception {
        Channel channel = ChannelHive.getChannel(ChannelHive.ChannelId.ALIPAY_NEW);
        assertNotNull(channel);
        Map<String, String> channelParams = new HashMap<String, String>();
        channelParams.put("productName", "100 gems");
        channelParams.put("store", "test");
        outcome = null;
        channel.buy("Gem pack", price, productId, null, channelParams, activity, new TransactionCallback() {
            public void onSuccess(String orderId) {
                outcome = "success:" + orderId;
            }

            public void onPending(String orderId) {
                outcome = "pending:" + orderId;
            }

            public void onAbort(String orderId) {
                outcome = "abort:" + orderId;
            }

            public void onFailed(GspErrorCode errorCode, String message) {
                outcome = "failed:" + errorCode + ":" + message;
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (outcome == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no outcome", outcome);
        return outcome;
    }

    private void waitFor(String serverLine) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!serverLog().contains(serverLine) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(serverLog(), serverLog().contains(serverLine));
    }

    private static String serverLog() throws Exception {
        synchronized (serverLog) {
            return serverLog.toString("UTF-8");
        }
    }
}
