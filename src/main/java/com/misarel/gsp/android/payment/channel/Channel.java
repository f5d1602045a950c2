package com.misarel.gsp.android.payment.channel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.data.DataResult;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.Sku;
import com.misarel.gsp.android.payment.TransactionCallback;

import java.util.List;
import java.util.Map;

/**
 * A payment channel, registered with ChannelHive.
 */
public interface Channel {
    void onCreate(Context activityContext);

    void onStart();

    void onRestart();

    void onStop();

    void onDestroy();

    Dialog onCreateDialog(int id);

    boolean allowActivityResult(int requestCode, int resultCode, Intent data);

    void buy(String goodsName, double price, String productId, String extend, Map<String, String> channelParams,
             Context activityContext, TransactionCallback transCallback) throws GspException;

    int getBalanceSync(Map<String, String> channelParams) throws GspException;

    void getBalance(Map<String, String> channelParams, Context activityContext, TransactionCallback transCallback)
            throws GspException;

    void getValidSkuList(Map<String, String> channelParams, List<String> skuIds, String extend, Context activityContext,
                         CallbackBase<List<Sku>> transCallback) throws GspException;

    List<Sku> getValidSkuListSync(Map<String, String> channelParams, List<String> skuIds, String extend)
            throws GspException;

    void recharge(Map<String, String> channelParams, int price, String order, Context activityContext,
                  TransactionCallback transCallback) throws GspException;

    DataResult<Map<String, Object>> buySync(String goodsName, double price, String extend, String store,
                                            Map<String, String> channelParams) throws GspException;
}
