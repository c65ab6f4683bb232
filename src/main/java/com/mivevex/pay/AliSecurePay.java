package com.mivevex.pay;

import android.app.Activity;

public class AliSecurePay
{
	public interface PayCallback
	{
		void onPayReturn(boolean result, String info);
	}

	public AliSecurePay(Activity activity, int user_id, String order_num, String product_name, String product_desc)
	{
	}

	public void setPayCallback(PayCallback callback)
	{
	}

	public void pay(double price)
	{
	}
}
