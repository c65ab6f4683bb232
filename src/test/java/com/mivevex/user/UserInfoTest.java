/*
 * Tests UserInfo directly against the test server. They cover the four results of checkUserTime in
 * turn, and the buy offer shown when time runs out.
 */
package com.mivevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mivevex.ContainerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserInfoTest extends UserTestBase
{
	private static final String SERVER = "http://www.studyhub.example";

	@Test
	public void checkUserTimeReadsTheServersAnswer() throws Exception
	{
		startApp();
		UserInfo info = UserInfo.self();
		// Before any login, checkUserTime answers with the network timeout result.
		assertEquals(UserInfo.CHECK_RESULT.CHECK_RESULT_NETWORK_OUTTIME, info.checkUserTime());

		server.register("jo", "pw");
		assertTrue(info.doLogin("Login.php?username=jo&password=pw"));
		// A logged-in account with no usage time is reported invalid.
		assertEquals(UserInfo.CHECK_RESULT.CHECK_RESULT_INVALID, info.checkUserTime());

		server.addUsageTime(info.getUserID(), 60);
		// Sixty seconds of added time is enough to make it valid.
		assertEquals(UserInfo.CHECK_RESULT.CHECK_RESULT_VALID, info.checkUserTime());

		// A second login for the same account ends this session, which the next check reports as
		// END_SESSION.
		UserInfo.httpGet(SERVER + "/ios/Login.php?username=jo&password=pw");
		assertEquals(UserInfo.CHECK_RESULT.CHECK_RESULT_END_SESSION, info.checkUserTime());
	}

	@Test
	public void noTimeLeftOffersToBuy()
	{
		startApp();
		UserInfo.self().hintBuyAndExit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的使用时长已用完，购买时长后即可继续学习。", shadowOf(dialog).getMessage().toString());
		// The positive button leads to the buy screen, which is checked after idling.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertTrue(isShown(ContainerFragment.GetUserBuyFragment()));
	}
}
