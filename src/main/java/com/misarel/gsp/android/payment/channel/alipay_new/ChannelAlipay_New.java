/*
 * Runs an Alipay purchase in two stages. First it asks the payment server for a signed order, then
 * it hands that order to the Alipay SDK. The static block registers one instance with ChannelHive,
 * but only if the SDK's PayTask class can be loaded. buy stores its arguments in fields and calls
 * initOrderId, which shows a progress dialog and posts the order parameters asynchronously to the
 * init endpoint. The HTTP callback parses the reply and runs PayTask.pay on a new thread, whose
 * raw result goes through mHandler to the matching TransactionCallback method. Each call to buy
 * overwrites the fields that these later callbacks read.
 */
package com.misarel.gsp.android.payment.channel.alipay_new;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.payment.encoding.MetaInfo;
import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.base.data.DataResult;
import com.misarel.gsp.android.base.net.http.HttpCallback;
import com.misarel.gsp.android.base.net.http.HttpUtil;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.gsp.android.payment.Sku;
import com.misarel.gsp.android.payment.TransactionCallback;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.gsp.android.payment.dc.PaymentTrack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/***
 * GSP支持的计费渠道:支付宝
 *
 */
public class ChannelAlipay_New implements Channel {

    private static final String LOG_TAG = ChannelAlipay_New.class.getName();

    /**
     * Message code that links the result sent from the pay thread to the only branch in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    
    private String mGoodsName = null;
    private double mPrice = 0.0;
    private String mExtend = null;
    /**
     * Must be non-null before buy reads productName and store from it.
     */
    private Map<String, String> mChannelParams = null;
    /**
     * Must be an Activity, because the tracker, the HTTP post and PayTask all cast it to Activity.
     */
    private Context mContext = null;
    private TransactionCallback mTransCallback = null;
    /**
     * Set from the init response's order_id. It is passed to onSuccess, onPending and onAbort, but
     * never to onFailed.
     */
    private String mOrderId = null;
    /**
     * Created anew in each initOrderId call. Every result and error path calls dc on it, so it
     * must be set before any callback fires.
     */
    private PaymentTrack mTracker = null;
    
    /**
     * Holds the dialog from the latest showLoading; hideLoading cancels it and clears this
     * reference.
     */
    private ProgressDialog progressDialog;
    
    /**
     * A Handler built with no Looper binds to the Looper of the thread that constructs this
     * object, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
        // The user id is read again when the result arrives, not taken from the moment of
        // purchase.
        String gameUserId = GspMetaHive.getInstance().getGameUserId();

    	  switch (msg.what) {
          case SDK_PAY_FLAG: {
              // Parses the raw string returned by PayTask.pay; only its resultStatus code chooses
              // the branch below.
              String resultStatus = new Result((String) msg.obj).resultStatus;

              // 判断resultStatus 为“9000”则代表支付成功
              if (TextUtils.equals(resultStatus, "9000")) {
                  // URLEncoder turns this text into "pay+success%21" so it fits the query-style
                  // tracking string.
                  String emsg = "pay success!";
                  try {
                	  emsg = URLEncoder.encode(emsg, "UTF-8");
                  } catch (UnsupportedEncodingException e) {
                	  Log.e(LOG_TAG, e.toString());
                  }
                  // Tracking string for one outcome, for example:
                  // channel=alipay_new&user=42&result=success&ecode=9000&emsg=pay+success%21.
                  mTracker.dc("channel=alipay_new" + "&user=" + gameUserId + "&result=success" + "&ecode=" + resultStatus + "&emsg=" + emsg);
                  mTransCallback.onSuccess(mOrderId);
              } else {
                  // “8000”代表支付结果还在等待确认
                  if (TextUtils.equals(resultStatus, "8000")) {
                	  String emsg = "pay pending!";
                      try {
                    	  emsg = URLEncoder.encode(emsg, "UTF-8");
                      } catch (UnsupportedEncodingException e) {
                    	  Log.e(LOG_TAG, e.toString());
                      }
                      mTracker.dc("channel=alipay_new" + "&user=" + gameUserId + "&result=pending" + "&ecode=" + resultStatus + "&emsg=" + emsg);
                      mTransCallback.onPending(mOrderId);
                  } else {
                      // “6001”为用户取消支付，其他值判断为支付失败
                	  if (TextUtils.equals(resultStatus, "6001")) {
                		  String  emsg = "pay cancel.";
                          try {
	                       	  emsg = URLEncoder.encode(emsg, "UTF-8");
	                         } catch (UnsupportedEncodingException e) {
	                       	  Log.e(LOG_TAG, e.toString());
	                         }
                          mTracker.dc("channel=alipay_new" + "&user=" + gameUserId + "&result=abort" + "&ecode=" + resultStatus + "&emsg=" + emsg);
                          mTransCallback.onAbort(mOrderId);
                      } else {
	                           // Starts empty so the tracker still receives an emsg field if
	                           // encoding throws. Any code other than 9000, 8000 or 6001 lands
	                           // here.
	                           String emsg = "";
	                         try {
		                       	  emsg = URLEncoder.encode("pay failuer.", "UTF-8");
		                      } catch (UnsupportedEncodingException e) {
		                    	  Log.e(LOG_TAG, e.toString());
		                      }
                          mTracker.dc("channel=alipay_new" + "&user=" + gameUserId + "&result=failed" + "&ecode=" + resultStatus + "&emsg=" + emsg);
                          // Failure reports only an error code and text; the order id is not
                          // included.
                          mTransCallback.onFailed(GspErrorCode.TRANSACTION_UNKNOWN, "pay failuer.");
                      }
                  }
              }
              break;
          }
          }
      }
    };

    static {
        ChannelHive.ChannelId thisChannelId = ChannelHive.ChannelId.ALIPAY_NEW;

        // 探测渠道支付类是否存在
        try {
            // Probes for the SDK class so that the channel is registered only when the Alipay
            // library is on the classpath.
            Class.forName("com.alipay.sdk.app.PayTask");
            // 渠道支付类存在,注册渠道
            ChannelHive.registerChannel(thisChannelId, new ChannelAlipay_New());
            Log.d(LOG_TAG, "成功加载支付渠道:" + thisChannelId);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "未成功加载支付渠道:" + thisChannelId + ", err_msg=" + e.getMessage());
        } catch (Exception e) {
            Log.e(LOG_TAG, "未成功加载支付渠道:" + thisChannelId + ", err_msg=" + e.getMessage());
        }
    }

    public ChannelAlipay_New() {
        super();
    }

    /**
     * The lifecycle hooks below have nothing to do, because this channel keeps no per-activity
     * resources.
     */
    @Override
    public void onCreate(Context activityContext)
    {
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public Dialog onCreateDialog(int id) {
        return null;
    }

    @Override
    public boolean allowActivityResult(int requestCode, int resultCode, Intent data) {
        // The payment result comes back from PayTask.pay on its own thread, so no activity result
        // is ever claimed.
        return false;
    }

    @Override
    public void buy(String goodsName, double price, String productId, String extend, Map<String, String> channelParams, Context activityContext,
                    TransactionCallback transCallback) throws GspException {
        mGoodsName = goodsName;
        mPrice = price;
        mExtend = extend;
        mChannelParams = channelParams;
        mContext = activityContext;
        mTransCallback = transCallback;
        
        // The product name and store come from the channel parameters, while productId arrives as
        // an argument of buy.
        String productName = mChannelParams.get("productName");
        String store = mChannelParams.get("store");
        initOrderId(productId, mPrice, mExtend, store, productName);
    }
    
    /**
	 * 初始化订单号
	 * @param productId
	 * @param price
	 * @param extend
	 * @param store
	 * @param productName
	 */
	private void initOrderId(String productId, double price, String extend, String store, String productName){
		String gspAppId = GspMetaHive.getInstance().getGspAppId();
        String gameUserId = GspMetaHive.getInstance().getGameUserId();
        mTracker = new PaymentTrack((Activity)mContext, PaymentAgent.getPaymentHost(), gspAppId);
        // The server receives this notify URL inside the post. It joins the payment host, a fixed
        // path, the app id and the user id.
        String notifyUrl = PaymentAgent.getPaymentHost() + "userpayment/106/1/pay/" + gspAppId + "/" + gameUserId;
		// The current epoch milliseconds, sent as the random parameter.
		String random =  String.valueOf(new Date().getTime());
		Map<String,String> postParams = new HashMap<String,String>();
		postParams.put("random", random);
		postParams.put("product_id", productId);
		// Formats the price to two decimals with a dot. For example, 6.0 gives "6.00" and 9.999
		// gives "10.00"; Locale.US keeps the dot in locales that use a comma.
		postParams.put("price", String.format(Locale.US, "%.2f", price));
		postParams.put("client", "Android");
		postParams.put("client_version", MetaInfo.getApkVersionName(mContext));
		postParams.put("client_detail", mContext.getPackageName());
		postParams.put("locale", MetaInfo.getCountry());
		postParams.put("language", MetaInfo.getLanguage());
		// extend is sent only when it is non-null, and store only when it is non-null and
		// non-empty.
		if (extend != null) {
			postParams.put("extend", extend);
		}
		if ((store != null) && (!store.equals(""))) {
			postParams.put("store", store);
		}
		postParams.put("product_name", productName);
		postParams.put("notifyurl", notifyUrl);
		// The dialog cannot be cancelled by the user. Both callback methods hide it first.
		showLoading("初始化订单号...");
		HttpUtil.asyncPost((Activity)mContext, callback, PaymentAgent.getPaymentHost() +
				"userpayment/106/1/init/" + gspAppId + "/" + gameUserId , postParams);
	}
	
	private HttpCallback callback = new HttpCallback() {
		public void onSuccess(String response) {
			hideLoading();
			String gameUserId = GspMetaHive.getInstance().getGameUserId();
            Log.d(LOG_TAG, "response=" + response);
            JSONObject jso;
			try {
				jso = new JSONObject(response);
				String result = jso.optString("result");
                // optString returns "" rather than null for a missing key, so a missing result
                // also goes to the failure branch.
                if (result == null || !result.equals("success")) {
                	Log.e(LOG_TAG, "response=" + response);
                	Toast.makeText(mContext, "初始化订单号失败！", Toast.LENGTH_SHORT).show();
                	String emsg = "";
                	try {
    	            	  emsg = URLEncoder.encode(response, "UTF-8");
    	             } catch (UnsupportedEncodingException e) {
    	            	  Log.e(LOG_TAG, e.toString());
    	             }
                	mTracker.dc("channel=alipay_new" + "&user=" + gameUserId + "&result=failed" + "&ecode=" + GspErrorCode.TRANSACTION_INIT_FAILURE.getValue() + "&emsg=" + emsg);
                	mTransCallback.onFailed(GspErrorCode.TRANSACTION_INIT_FAILURE, response);
                } else {
                	mOrderId = jso.optString("order_id");
                    String orderInfo = jso.optString("orderInfo");
                    String sign = jso.optString("sign");
        			
                    try {
						// The signature is URL-encoded before it is put into quotes in payInfo; if
						// encoding fails, the raw value is used.
						sign = URLEncoder.encode(sign, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
                    
                    // Appends the signature to the server's order string. For example, orderInfo
                    // a="1" becomes a="1"&sign="<encoded>"&sign_type="RSA".
                    final String payInfo = orderInfo + "&sign=\""+ sign + "\"&sign_type=\"RSA\"";
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                        	PayTask alipay = new PayTask((Activity)mContext);
                            // pay blocks until the Alipay flow ends, which is why it runs on a
                            // separate thread instead of the callback's thread.
                            String result = alipay.pay(payInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // Passing the result through the handler makes the tracking and
                            // TransactionCallback calls run on the handler's thread, not on the
                            // pay thread.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
			} catch (Exception e) {
				// This catch also handles JSON parse errors in the response, reporting them as an
				// init failure with the exception message.
				Log.e(LOG_TAG, e.getMessage());
				Toast.makeText(mContext, "初始化订单号异常！", Toast.LENGTH_SHORT).show();
				String emsg = "";
				try {
	            	  emsg = URLEncoder.encode(e.getMessage(), "UTF-8");
	            } catch (UnsupportedEncodingException e1) {
	            	  Log.e(LOG_TAG, e1.toString());
	            }
				mTracker.dc("channel=alipay_new" + "&user=" + gameUserId + "&result=failed" + "&ecode=" + GspErrorCode.TRANSACTION_INIT_FAILURE.getValue() + "&emsg=" + emsg);
				mTransCallback.onFailed(GspErrorCode.TRANSACTION_INIT_FAILURE, e.getMessage());
			}
		}

		public void onError(int statusCode, String errorResponse, String detail) {
			Log.e(LOG_TAG, "statusCode=" + statusCode + ",message=" + errorResponse + ",detail=" + detail);
			hideLoading();
			Toast.makeText(mContext, "初始化订单号错误！", Toast.LENGTH_SHORT).show();
			String emsg = "";
			String gameUserId = GspMetaHive.getInstance().getGameUserId();
			// A null error body is replaced by "" so that the encoded emsg and the text given to
			// onFailed are strings.
			errorResponse = (errorResponse == null)?"":errorResponse;
			try {
				emsg = URLEncoder.encode(errorResponse, "UTF-8");
			} catch (Exception e) {
            	Log.e(LOG_TAG, e.toString());
			}
			mTracker.dc("channel=alipay_new" + "&user=" + gameUserId + "&result=failed" + "&ecode=" + GspErrorCode.TRANSACTION_INIT_FAILURE.getValue() + "&emsg=" + emsg);
			mTransCallback.onFailed(GspErrorCode.TRANSACTION_INIT_FAILURE, errorResponse);
		}
	};
	
	/**
	 * A new dialog is created on each call, replacing any reference still held in progressDialog.
	 */
	private void showLoading(String message){
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	private void hideLoading(){
		// The null check and reset make a second hideLoading call do nothing.
		if(progressDialog != null){
			progressDialog.cancel();
			progressDialog = null;
		}
	}

    @Override
    public int getBalanceSync(Map<String, String> channelParams) throws GspException {
        // Balance lookups, SKU lists and recharge are not handled by this channel: the sync forms
        // return 0 or null and the async forms do nothing.
        return 0;
    }

    @Override
    public void getBalance(Map<String, String> channelParams, Context activityContext, TransactionCallback transCallback) throws GspException {
    }

    @Override
    public void getValidSkuList(Map<String, String> channelParams, List<String> skuIds, String extend, Context activityContext,
                                CallbackBase<List<Sku>> transCallback) throws GspException {
    }

    @Override
    public List<Sku> getValidSkuListSync(Map<String, String> channelParams, List<String> skuIds, String extend) throws GspException {
        return null;
    }

	@Override
	public void recharge(Map<String, String> channelParams, int price,String order, Context activityContext,
			TransactionCallback transCallback) throws GspException {
		
	}

	@Override
	public DataResult<Map<String, Object>> buySync(String goodsName,
			double price, String extend, String store,
			Map<String, String> channelParams) throws GspException {
		// Purchases through this channel go only through the asynchronous buy; this synchronous
		// form always returns null.
		return null;
	}
}
