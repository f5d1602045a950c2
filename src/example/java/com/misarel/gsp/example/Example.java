package com.misarel.gsp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.gsp.android.payment.TransactionCallback;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.gsp.android.payment.encoding.MetaInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a game's part, under Robolectric (the Android host here). Run it as the README says,
 * with -Dpayment.host pointing at the payment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private volatile String outcome;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MetaInfo.init(activity);
        System.out.println("package " + MetaInfo.getPackageName() + ", version " + MetaInfo.getApkVersion()
                + " (" + MetaInfo.getApkVersionCode() + "), " + MetaInfo.getLanguage() + "_" + MetaInfo.getCountry());
        System.out.println("resolution " + MetaInfo.getResolution() + ", crash logs in " + MetaInfo.getCrashLogDir()
                + ", root " + MetaInfo.isJailbreak());
        System.out.println("android id " + MetaInfo.getAndroidId() + ", MAC " + MetaInfo.getMacAddress()
                + ", IP " + MetaInfo.getIpAddress() + ", network type " + MetaInfo.getNetworkInfo());

        GspMetaHive.getInstance().setGspAppId("happyfish");
        GspMetaHive.getInstance().setGameUserId("player1");
        PaymentAgent.setPaymentHost(System.getProperty("payment.host"));
        Channel alipay = ChannelHive.getChannel(ChannelHive.ChannelId.ALIPAY_NEW);

        buy(alipay, activity, "gem100", 6.0, "100 gems");
        buy(alipay, activity, "gem500", 25.0, "500 gems");
        buy(alipay, activity, "gift", 0, "free gift");
    }

    private void buy(Channel channel, Activity activity, String goodsName, double price, String productName)
            throws Exception {
        Map<String, String> channelParams = new HashMap<String, String>();
        channelParams.put("productName", productName);
        outcome = null;
        channel.buy(goodsName, price, goodsName, null, channelParams, activity, new TransactionCallback() {
            public void onSuccess(String orderId) {
                outcome = "paid, order " + orderId;
            }

            public void onPending(String orderId) {
                outcome = "pending, order " + orderId;
            }

            public void onAbort(String orderId) {
                outcome = "aborted, order " + orderId;
            }

            public void onFailed(GspErrorCode errorCode, String message) {
                outcome = "failed, " + errorCode + ": " + message;
            }
        });
        for (int i = 0; outcome == null && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("buy " + goodsName + " at " + price + ": " + outcome);
    }
}
