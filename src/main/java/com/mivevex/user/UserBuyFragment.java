/*
 * Purchase screen for buying 3 or 30 days of usage time. A buy click builds the product details
 * and calls DoBuy, which first asks the server for an order number using the product number and
 * price, then starts AliSecurePay with that order. A successful payment callback sets a local
 * purchase flag and asks the server to settle the same order; a failed one posts its reason to
 * UIMsgHandler, which shows it as a Toast. doUpdateUserDeadline stores a date and posts a status
 * message to the same handler. checkVIPDate queries the user's purchase status and marks the
 * session ended when the server answers -2.
 */
package com.mivevex.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.pay.AliSecurePay;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;
import com.tendcloud.tenddata.TCAgent;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/***
 * 做任务购买 
 * */
public class UserBuyFragment extends Fragment 
{		
	private static final String LOG_TAG = "UserBuyFragment";

	private TextView textViewUserName=null; 
	
	/**
	 * Placeholder text until setDeadline or doUpdateUserDeadline supplies a date.
	 */
	private String mDeadline="正在更新...";
	/**
	 * Created with the fragment, so by the platform's Handler rules it is bound to the looper of
	 * the thread that builds the fragment, and messages sent from payment callbacks are handled
	 * there.
	 */
	private UIMsgHandler mUIMsgHandler = new UIMsgHandler();				

	public void setDeadline(String date)
	{
		mDeadline=date;
	}

	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		Log.v(LOG_TAG, "onCreateView");
		
		View view =  inflater.inflate(R.layout.user_buy, container,false);
		
		//设置按钮
		MyOnClickListener btnClickListener = new MyOnClickListener();
		Button buttonBack=(Button)view.findViewById(R.id.btnBack);
		buttonBack.setOnClickListener(btnClickListener);
		
		Button buttonBuy3=(Button)view.findViewById(R.id.btnBuy3);
		buttonBuy3.setOnClickListener(btnClickListener);
		Button buttonBuy30=(Button)view.findViewById(R.id.btnBuy30);
		buttonBuy30.setOnClickListener(btnClickListener);
		
		//用户名
		textViewUserName=(TextView)view.findViewById(R.id.textViewUserName);
		 				
		return view;
    }
	
	/**
	 * Unlike setDeadline, also posts MSG_UPDATE_USER_STATUS so the handler can refresh on its own
	 * thread.
	 */
	public void doUpdateUserDeadline(String date)
	{
		mDeadline=date;
		
		Message message = new Message();
		message.what = UIMsgHandler.MSG_UPDATE_USER_STATUS; 
		mUIMsgHandler.sendMessage(message);					
	}	
	
	@Override  
	public void onHiddenChanged(boolean hidden) 
    {
		// The nickname is re-read from UserInfo on each show, so changes made while hidden appear.
		if (hidden)
		{
			Log.v(LOG_TAG, "hidden");
		}
		else
		{			
			//设置用户名
			textViewUserName.setText(UserInfo.self().getNickName());
				
			Log.v(LOG_TAG, "show");
		}
		
	}
	
	//买3天
	public void doBuy3Days()
	{
		String product_name="【读我背单词 】3天使用时长";
		String product_desc="购买3天使用时长";
		// Product number sent with the price in the order request; here 4 goes with 6.00, while
		// doBuy30Days pairs 3 with 30.00.
		int product_num=4;
		
		DoBuy(product_name, product_desc, product_num, 6.00);
	}

	//买30天
	public void doBuy30Days()
	{
		String product_name="【读我背单词 】30天使用时长";
		String product_desc="购买30天使用时长";
		int product_num=3;
		
		DoBuy(product_name, product_desc, product_num, 30.00);
	}
	
	private void DoBuy(String product_name, String product_desc, 
			int product_num, double product_price)
	{
		//获取用户ID
		int user_id=UserInfo.self().getUserID();
		// A user id of 0 or below means there is no usable account, so nothing is requested and
		// only an error is logged.
		if (user_id>0)
		{
			//后台创建订单
			String order_num=GetOrderNum(product_num, product_price);
			
			// GetOrderNum returns an empty string on any failure, so an empty or null result leads
			// to the server-error hint instead of a payment.
			if (null!=order_num && order_num.length()!=0)
			{
				//拉起支付宝
				AliSecurePay ali_sec_pay = new AliSecurePay(this.getActivity(), 
						user_id,order_num,product_name, product_desc);
				// Final copy so the anonymous callback can capture the order number.
				final String order_num_local=order_num;
				ali_sec_pay.setPayCallback(
					new AliSecurePay.PayCallback()
					{
						public void onPayReturn(boolean result, String info)
						{
							if (result)
							{
								//支付成功
								//记住已经购买过
								UtilAppBase.DataSetBoolean(UtilAppBase.KEY_USER_BUY_NEW_ONE, true);								
								
								UpdateUserOrder(order_num_local);
							}
							else
							{
								//支付失败，提示原因
								Message message = new Message();
								message.what = UIMsgHandler.MSG_HINT_INFO; 
								message.obj=info;
								mUIMsgHandler.sendMessage(message);		
							}
						}
					});
				
				//按价格支付
				ali_sec_pay.pay(product_price);
			}
			else
			{
				UtilDowordsBase.HintMsg("抱歉，与服务器通信发生异常，请您稍后试试哟！");
			}
		}
		else
		{
			Log.e(LOG_TAG, "User id invalid:"+user_id);
		}
	}
	
	/**
	 * Posts a message that carries only the given code, with no obj.
	 */
	private void sendUIMsg(int what)
	{
		Message message = new Message();
		message.what = what; 
		mUIMsgHandler.sendMessage(message);//发送
	}
	
	//向服务器请求创建本次订单的号码
	private String GetOrderNum(int product_num, double product_price)
	{
		String order_num="";		
		
		try
		{	
			//获取渠道号
			String channel = UtilAppBase.getAppMetaData("TD_CHANNEL_ID");
			// A missing channel meta-data value becomes an empty Channel parameter rather than the
			// text null that String.format would print.
			if(channel==null)
				channel="";
			
			//用商品编号、价格、当前用户ID和渠道号请求订单号
			String strURL = String.format("http://www.studyhub.example/app/pay/user_order/build_order.php?ProductNum=%d&ProductPrice=%f&UserID=%d&Channel=%s",
				product_num, product_price, UserInfo.self().getUserID(), channel);
			
			//连接超时设定为5秒
			HttpClient client_http = new DefaultHttpClient();
			client_http.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000 );
			
			// The URL above formats the price with %f, so 6.00 is sent as 6.000000 when the
			// default locale uses a dot as decimal separator.
			HttpGet get = new HttpGet(strURL);  
			HttpResponse response = client_http.execute(get);
            // Only a 200 reply whose JSON has result equal to 1 yields an order number; any other
            // status or result leaves the empty string.
            if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  
            {
            	String retSrc = EntityUtils.toString(response.getEntity()); 
            		
				//验证返回结果
            	JSONObject json = new JSONObject(retSrc);  
	    
	            //解析返回的json  
	            int result=json.getInt("result");
	            if (result==1)
	            {
	            	//解析返回的订单号
	            	order_num=json.getString("OrderNum");
	            }
	        }
		}
		catch (Exception e)
		{
			// Any exception, such as a reply without the expected JSON fields, is reported to
			// TCAgent and ends with the empty order number.
			TCAgent.onError(UtilAppBase.getActivity(), e);
		}
		
		return order_num;
	}
	
	//通知后台处理已支付的订单
	private boolean UpdateUserOrder(String order_num)
	{
		// True only when the server replies 200 with JSON result 1; other replies and exceptions
		// leave it false.
		boolean result=false;
		
		String strURL = String.format("http://www.studyhub.example/app/pay/user_order/deal_order.php?OrderNum=%s",
			order_num);
		try
		{
			//连接超时设定为5秒
			HttpClient client_http = new DefaultHttpClient();
			client_http.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000 );
			
			HttpGet get = new HttpGet(strURL);
            HttpResponse response = client_http.execute(get);
            if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  
            {
            	String retSrc = EntityUtils.toString(response.getEntity()); 
            	
            	JSONObject json = new JSONObject(retSrc);  
	    
	            //解析返回的json  
	            int retResult=json.getInt("result");
	            if (retResult==1)
	            {
	            	result=true;
	            }
            }
		}
		catch (Exception e)
		{
			TCAgent.onError(UtilAppBase.getActivity(), e);
		}
		
		return result;
	}
	

	//向服务器查询用户的购买状态
	public boolean checkVIPDate() 
	{
		boolean isVIP=false;

		// The status query identifies the user by the id and login number held in UserInfo.
		String strURL = String.format("http://www.studyhub.example/ios/Purchase.php?userid=%d&loginnum=%d&value=0",
			UserInfo.self().getUserID(),UserInfo.self().getLoginNum());   
	    	  
		try
		{
			//连接超时设定为5秒
			HttpClient client_http = new DefaultHttpClient();
			client_http.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000 );
			
			HttpGet get = new HttpGet(strURL);  
            HttpResponse response = client_http.execute(get);  
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
            	// The body is a bare number, so it is wrapped as a one-field JSON object to parse
            	// it; e.g. a body of -2 becomes {"result":-2}.
            	String retSrc = EntityUtils.toString(response.getEntity()); 

            	//返回值为纯数字，包装成json再解析
            	retSrc="{\"result\":"+retSrc+"}";
            	JSONObject json = new JSONObject(retSrc);
            	// Results -1 and 0 show a communication-failure hint, -2 marks the session ended,
            	// and any other value shows nothing.
            	int result=json.getInt("result");
	    
	            //解析返回的json  
	            if (result!=-1 && result !=0)
	            {
	            	if (result==-2)
	            	{
	            		//会话已失效，设置用户信息为未登录
	            		UserInfo.self().doSessionended();
	            	}
	            }
	            else
	            {
	            	UtilDowordsBase.HintMsg("抱歉，与服务器通信失败。");
	            }
            }
            else
            {
            	//链接不通，弹框
            	UtilDowordsBase.HintMsg("与服务器连接失败，请您检查网络状态。");
            }
				
		}
		catch(Exception e)
		{
			// Any exception, including a body that is not a number, is reported to TCAgent and
			// shown as a hint.
			TCAgent.onError(UtilAppBase.getActivity(), e);
			//失败
			UtilDowordsBase.HintMsg("抱歉，与服务器通信发生异常！");
		}
		
		return isVIP;
	}
	
	private class UIMsgHandler extends Handler
	{
		/**
		 * Message codes for this handler; MSG_HINT_INFO carries its text in obj as a String.
		 */
		public static final int MSG_UPDATE_USER_STATUS = 0x1234;
		public static final int MSG_HINT_INFO = 0x1235;
	  
		public void handleMessage(Message msg) 
		{       
			try
			{
				// Codes not listed fall through the switch and are ignored.
				switch (msg.what)
				{
				case MSG_UPDATE_USER_STATUS:
				{
					onUpdateUserStatus();
					break;
				}
				case MSG_HINT_INFO:
				{
					onHintInfo((String)msg.obj);
					break;
				}
				}      

			}
			catch(Exception e)
			{
				if (e!=null)
					e.printStackTrace();
			}
		}
		
		public UIMsgHandler()
		{
		}
		
		private void onUpdateUserStatus()
		{
		}
		
		private void onHintInfo(String info)
		{
			// Uses the outer fragment's activity, so the fragment must still be attached when the
			// message arrives.
			Toast.makeText(UserBuyFragment.this.getActivity(), info, Toast.LENGTH_SHORT).show();
		}		
	} 

	class MyOnClickListener implements View.OnClickListener 
	{  
        public void onClick(View v) 
		{
        	try 
        	{
        		switch(v.getId())
        		{
        		case R.id.btnBack:
        			onClickBack();
        			break;
        		case R.id.btnBuy3:
             	{
        			// The analytics event is logged before the purchase starts, so the click is
        			// recorded even if buying fails.
        			TCAgent.onEvent(getActivity(), "购买", " 点击购买3天"); 
        			onClickBuy3();
        			break;  
             	}
       
        		case R.id.btnBuy30:
        	    {
					TCAgent.onEvent(getActivity(), "购买", " 点击购买30天"); 
					onClickBuy30();
        			break;
        	     }
        		default:
        			break;
        		}		
			} 
        	catch (Exception e) 
			{
				Log.e(LOG_TAG, "MyOnClickListener_Exception");
			}
        }  

		//购买3天
		private void onClickBuy3() 
		{
			doBuy3Days();
		}
		//购买30天
		private void onClickBuy30() 
		{
			doBuy30Days();
		}
		
		//点击返回
		private void onClickBack() 
		{
			ContainerFragment.GetStatusMgr().
			                      GoBack();
		}
        
    } 
	

}
