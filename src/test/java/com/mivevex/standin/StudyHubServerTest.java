package com.mivevex.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivevex.AppTestBase;
import com.mivevex.user.UserInfo;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The stand-in's order rule, which buying time rests on. Its sessions and passwords are tested
 * through the app's own screens (com.mivevex.user).
 */
public class StudyHubServerTest extends AppTestBase
{
	private static final String SERVER = "http://www.studyhub.example";

	@Test
	public void anOrderIsCreditedOnceWhenDealt() throws Exception
	{
		StudyHubServer.User user = server.register("kim", "pw");
		JSONObject order = new JSONObject(UserInfo.httpGet(SERVER
				+ "/app/pay/user_order/build_order.php?ProductNum=4&ProductPrice=6.0&UserID=" + user.id + "&Channel="));
		String deal = SERVER + "/app/pay/user_order/deal_order.php?OrderNum=" + order.getString("OrderNum");
		assertEquals(0, user.paidUntilMillis);

		assertEquals(1, new JSONObject(UserInfo.httpGet(deal)).getInt("result"));
		assertEquals(0, new JSONObject(UserInfo.httpGet(deal)).getInt("result"));
		long left = user.paidUntilMillis - System.currentTimeMillis();
		assertTrue(left > 3 * StudyHubServer.DAY_SECONDS * 1000L - 60000 && left <= 3 * StudyHubServer.DAY_SECONDS * 1000L);
	}
}
