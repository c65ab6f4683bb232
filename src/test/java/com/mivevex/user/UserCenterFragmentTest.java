/*
 * Tests the user centre screen. openUserCenter registers a fresh account, optionally gives it
 * usage time, and stores its id before starting the app, so startup logs in by itself; it then
 * opens the centre from the word dictionary. The tests check the name, number and time shown, the
 * buy and task buttons, a confirmed logout, and a session ended by a second login.
 */
package com.mivevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.standin.StudyHubServer;
import com.mivevex.widget.WordsDictFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserCenterFragmentTest extends UserTestBase
{
	/** Starts logged in as a new user and opens the user centre from the word dictionary. */
	private UserCenterFragment openUserCenter(String name, long seconds)
	{
		StudyHubServer.User user = server.register(name, "secret");
		// Zero seconds leaves the account with no usage time, as the logout and session tests
		// need.
		if (seconds > 0)
		{
			server.addUsageTime(user.id, seconds);
		}
		// The id must be stored before startApp, since startup reads it to log in without the
		// login screen.
		storedUserId(user.id);
		startApp();
		// Waits up to 10 seconds for the automatic login to reach the main screen.
		waitFor(UserTestBase::onMainScreen, 10000);

		WordsDictFragment dict = ContainerFragment.GetWordsDictFragment();
		ContainerFragment.GetStatusMgr().ShowOnTop(dict);
		idleFor(0);
		// The user centre opens from the dictionary's top-right button; the dictionary is shown
		// first so that button has a view.
		click(dict, R.id.btnTopRight);
		UserCenterFragment center = ContainerFragment.GetUserCenterFragment();
		assertTrue(isShown(center));
		return center;
	}

	private static String text(UserCenterFragment center, int id)
	{
		return ((TextView) in(center, id)).getText().toString();
	}

	@Test
	public void showsTheUserAndTheTimeLeft()
	{
		// 3 days plus 1800 seconds: the half hour is under a full hour, so the button is expected
		// to read 3 days 0 hours.
		UserCenterFragment center = openUserCenter("fay", 3 * StudyHubServer.DAY_SECONDS + 1800);
		assertEquals("用户名：fay", text(center, R.id.textViewUserName));
		assertEquals("学号：" + server.findUser("fay").id, text(center, R.id.textViewUserID));
		// The time is fetched from the server, so the test waits for the text to change.
		waitFor(() -> text(center, R.id.btnTime).equals("剩余时长：3天0小时"), 10000);

		click(center, R.id.btnRenew);
		assertTrue(isShown(ContainerFragment.GetUserBuyFragment()));
		// GoBack takes the buy screen away so the user centre's task button can be clicked next.
		ContainerFragment.GetStatusMgr().GoBack();
		click(center, R.id.btnDoTask);
		assertTrue(isShown(ContainerFragment.GetTaskUserComment()));
	}

	@Test
	public void logoutAsksThenShowsTheLoginScreen()
	{
		UserCenterFragment center = openUserCenter("hal", 0);
		click(center, R.id.btnLogout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出当前账号吗？", shadowOf(dialog).getMessage().toString());
		// Confirming runs the logout; idling lets the screen switch happen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);

		assertTrue(isShown(ContainerFragment.GetLoginFragment()));
		assertTrue(center.isHidden());
		assertEquals(0, ContainerFragment.GetStatusMgr().GetSize());
		// Logout clears both the stored id and the in-memory user to -1.
		assertEquals(-1, storedUserId());
		assertEquals(-1, UserInfo.self().getUserID());
	}

	@Test
	public void sessionEndedElsewhereSendsBackToLogin() throws Exception
	{
		UserCenterFragment center = openUserCenter("ida", 0);
		waitFor(() -> text(center, R.id.btnTime).equals("剩余时长：0天0小时"), 10000);
		// The same account logs in on another device: this session goes stale.
		UserInfo.httpGet("http://www.studyhub.example/ios/Login.php?username=ida&password=secret");

		// Tapping the time asks the server again; now it reports the session as ended, and the app
		// shows the hint, hides the centre and returns to the login screen.
		click(center, R.id.btnTime);
		waitFor(() -> "您的账号已在其他地方登录，请重新登录！".equals(hint()), 10000);
		assertTrue(isShown(ContainerFragment.GetLoginFragment()));
		assertTrue(center.isHidden());
		assertEquals(-1, UserInfo.self().getUserID());
	}
}
