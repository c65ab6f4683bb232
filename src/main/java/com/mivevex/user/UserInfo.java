package com.mivevex.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.widget.FragmentStatusManager;
import com.tendcloud.tenddata.TCAgent;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The logged-in user: who it is, its session with the server, and its usage time.
 */
public class UserInfo
{
	private static final String LOG_TAG = "UserInfo";

	public static final String SERVER_URL = "http://www.studyhub.example/ios/";

	public enum CHECK_RESULT
	{
		CHECK_RESULT_NON, CHECK_RESULT_VALID, CHECK_RESULT_INVALID, CHECK_RESULT_END_SESSION, CHECK_RESULT_NETWORK_OUTTIME
	}

	private static UserInfo sUserInfo = null;

	private int mUserID = -1;
	private int mLoginNum = -1;
	private String mNickName = "";
	private String mEmail = "";
	private String mLastError = "";

	public static UserInfo self()
	{
		if (sUserInfo == null)
		{
			sUserInfo = new UserInfo();
		}
		return sUserInfo;
	}

	/**
	 * Every build checks the usage time on the server.
	 */
	public boolean isTestPackage()
	{
		return false;
	}

	public int getUserID()
	{
		return mUserID;
	}

	public int getLoginNum()
	{
		return mLoginNum;
	}

	public String getNickName()
	{
		return mNickName;
	}

	public String getEmail()
	{
		return mEmail;
	}

	/**
	 * Why the last login was refused, as the server said it.
	 */
	public String getLastError()
	{
		return mLastError;
	}

	/**
	 * Sends a login request (a server page with its query) and, when the server takes it, fills in
	 * the user and keeps its id, so that the next start logs in by itself. Runs the network call on
	 * the calling thread.
	 */
	public boolean doLogin(String pageAndQuery)
	{
		mLastError = "糟糕，与服务器通信失败！";
		try
		{
			JSONObject json = new JSONObject(httpGet(SERVER_URL + pageAndQuery));
			if (json.getInt("result") != 1)
			{
				mLastError = json.optString("info", "登录失败");
				return false;
			}
			mUserID = json.getInt("userid");
			mLoginNum = json.getInt("loginnum");
			mNickName = json.optString("nickname", "");
			mEmail = json.optString("email", "");
			UtilAppBase.DataSetInt(UtilAppBase.KEY_LOGIN_USER_ID, mUserID);
			return true;
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.toString());
			TCAgent.onError(UtilAppBase.getActivity(), e);
			return false;
		}
	}

	/**
	 * The body of a 200 answer; any other answer throws.
	 */
	public static String httpGet(String url) throws Exception
	{
		HttpClient client_http = new DefaultHttpClient();
		client_http.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		HttpResponse response = client_http.execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
			throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
		}
		return EntityUtils.toString(response.getEntity(), "utf-8");
	}

	/**
	 * Purchase.php's answer: the seconds of usage time left when > 0, -2 when this session is stale
	 * (the user logged in elsewhere), -1 for an unknown user, another negative number when no time
	 * is left. Throws when the server gives no number. Runs on the calling thread.
	 */
	public long queryUserTime() throws Exception
	{
		String strURL = String.format("%sPurchase.php?userid=%d&loginnum=%d&value=0", SERVER_URL, mUserID, mLoginNum);
		return Long.parseLong(httpGet(strURL).trim());
	}

	public CHECK_RESULT checkUserTime()
	{
		try
		{
			long time = queryUserTime();
			if (time > 0)
			{
				return CHECK_RESULT.CHECK_RESULT_VALID;
			}
			else if (time == -2)
			{
				return CHECK_RESULT.CHECK_RESULT_END_SESSION;
			}
			else if (time < -2)
			{
				return CHECK_RESULT.CHECK_RESULT_INVALID;
			}
			// -1 (unknown user) and 0 are no usable answer, as UserBuyFragment.checkVIPDate reads them
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.toString());
			TCAgent.onError(UtilAppBase.getActivity(), e);
		}
		return CHECK_RESULT.CHECK_RESULT_NETWORK_OUTTIME;
	}

	/**
	 * Forgets the user and the stored login, closes the screens shown on top and shows the login
	 * screen.
	 */
	public void doLogout()
	{
		mUserID = -1;
		mLoginNum = -1;
		mNickName = "";
		mEmail = "";
		UtilAppBase.DataSetInt(UtilAppBase.KEY_LOGIN_USER_ID, -1);

		FragmentStatusManager mgr = ContainerFragment.GetStatusMgr();
		while (mgr.GetSize() > 0)
		{
			mgr.GoBack();
		}
		ContainerFragment.ShowFragment(ContainerFragment.GetLoginFragment(), true);
	}

	public void doSessionended()
	{
		doLogout();
		UtilDowordsBase.HintMsg("您的账号已在其他地方登录，请重新登录！");
	}

	public void hintBuyAndExit()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(UtilAppBase.getActivity());
		dialog.setTitle("温馨提示");
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setMessage("您的使用时长已用完，购买时长后即可继续学习。");
		dialog.setPositiveButton("购买", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ContainerFragment.GetStatusMgr().ShowOnTop(ContainerFragment.GetUserBuyFragment());
			}
		});
		dialog.setNegativeButton("退出", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				UtilAppBase.getActivity().finish();
				System.exit(0);
			}
		});
		dialog.setCancelable(false);
		dialog.create().show();
	}
}
