/*
 * Each pay call runs AlipayService.pay on a new thread and posts its Answer to a Handler on the
 * main looper. That Handler logs the answer and passes paid and info to the callback, if one is
 * set when the answer arrives.
 */
package com.mivevex.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alipay.AlipayService;

/**
 * Hands an order to the Alipay payment service on a worker thread and reports the service's
 * answer to the PayCallback on the UI thread.
 */
public class AliSecurePay
{
	private static final String LOG_TAG = "AliSecurePay";

	public interface PayCallback
	{
		void onPayReturn(boolean result, String info);
	}

	private String mOrderNum;
	private String mProductName;
	private PayCallback mPayCallback = null;

	/**
	 * Bound to the main looper, so the callback runs on the UI thread whichever thread called pay.
	 */
	private Handler mUIMsgHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			AlipayService.Answer answer = (AlipayService.Answer) msg.obj;
			Log.v(LOG_TAG, "pay return:" + answer.paid + " " + answer.info);
			// With no callback set, the answer is only logged.
			if (mPayCallback != null)
			{
				mPayCallback.onPayReturn(answer.paid, answer.info);
			}
		}
	};

	public AliSecurePay(Activity activity, int user_id, String order_num, String product_name, String product_desc)
	{
		mOrderNum = order_num;
		mProductName = product_name;
	}

	public void setPayCallback(PayCallback callback)
	{
		mPayCallback = callback;
	}

	public void pay(double price)
	{
		// A final copy lets the anonymous Runnable use the price.
		final double total_fee = price;
		new Thread(new Runnable()
		{
			public void run()
			{
				Message message = new Message();
				message.obj = AlipayService.pay(mOrderNum, mProductName, total_fee);
				mUIMsgHandler.sendMessage(message);
			}
		}).start();
	}
}
