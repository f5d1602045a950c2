package com.misarel.gsp.android.payment.channel;

import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * The payment channels. Each channel class registers itself from its static block; getChannel
 * loads the class so that the block runs.
 */
public class ChannelHive {
    private static final String LOG_TAG = ChannelHive.class.getName();

    public enum ChannelId {
        ALIPAY_NEW("com.misarel.gsp.android.payment.channel.alipay_new.ChannelAlipay_New");

        private final String className;

        ChannelId(String className) {
            this.className = className;
        }
    }

    private static final Map<ChannelId, Channel> channels = new EnumMap<ChannelId, Channel>(ChannelId.class);

    public static void registerChannel(ChannelId channelId, Channel channel) {
        channels.put(channelId, channel);
    }

    /**
     * The registered channel, or null when its class or its payment SDK is missing.
     */
    public static Channel getChannel(ChannelId channelId) {
        try {
            Class.forName(channelId.className);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "no channel class for " + channelId + ": " + e.getMessage());
        }
        return channels.get(channelId);
    }
}
