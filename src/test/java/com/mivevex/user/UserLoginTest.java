/*
 * Tests the login screens. They cover account login, checks on the login and register forms,
 * registering, third-party login with email binding, automatic login on restart, and a failed
 * automatic login. On success each test expects the main screen, with the user id held both in
 * UserInfo and in the stored preference.
 */
package com.mivevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.mivevex.ContainerFragment;
import com.mivevex.MainActivity;
import com.mivevex.R;
import com.mivevex.standin.StudyHubServer;
import com.mivevex.widget.ThirdConnectFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserLoginTest extends UserTestBase
{
	/**
	 * Opens the account login form from the login screen, fills name and password, and presses
	 * login; it can be called again while the form is already shown.
	 */
	private void loginWithAccount(String name, String password)
	{
		click(ContainerFragment.GetLoginFragment(), R.id.btnMivevex);
		UserLoginETFragment et = ContainerFragment.GetUserLoginETFragment();
		assertTrue(isShown(et));
		type(et, R.id.editTextUserName, name);
		type(et, R.id.editTextPassword, password);
		click(et, R.id.btnLogin);
	}

	@Test
	public void accountLoginShowsTheMainScreen()
	{
		StudyHubServer.User user = server.register("amy", "pw1");
		startApp();
		loginWithAccount("amy", "pw1");
		waitFor(UserTestBase::onMainScreen, 10000);

		// After login the form is hidden and the id is in both preferences and memory, so a later
		// start can log in by itself.
		assertTrue(ContainerFragment.GetUserLoginETFragment().isHidden());
		assertEquals(user.id, storedUserId());
		assertEquals(user.id, UserInfo.self().getUserID());
		assertEquals("amy", UserInfo.self().getNickName());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreTold()
	{
		server.register("ben", "right");
		startApp();
		// An empty password is rejected before any request is made, so the hint is read straight
		// after the click without waiting.
		loginWithAccount("ben", "");
		assertEquals("请输入用户名和密码！", hint());

		loginWithAccount("ben", "wrong");
		// A wrong password goes to the server, so the test waits for its hint.
		waitFor(() -> "用户名或密码错误".equals(hint()), 10000);
		assertTrue(isShown(ContainerFragment.GetUserLoginETFragment()));
		// A failed login leaves the in-memory id and the stored id at -1.
		assertEquals(-1, UserInfo.self().getUserID());
		assertEquals(-1, storedUserId());
	}

	@Test
	public void registerLogsIn()
	{
		startApp();
		click(ContainerFragment.GetLoginFragment(), R.id.btnMivevex);
		// The register form opens from the login form's register link.
		click(ContainerFragment.GetUserLoginETFragment(), R.id.textViewRegister);
		UserRegisterFragment register = ContainerFragment.GetUserRegisterFragment();
		assertTrue(isShown(register));
		type(register, R.id.editTextUserName, "cleo");
		type(register, R.id.editTextPassword, "pw");
		type(register, R.id.editTextPassword2, "pw");
		click(register, R.id.btnRegister);
		waitFor(UserTestBase::onMainScreen, 10000);

		assertTrue(register.isHidden());
		assertEquals(server.findUser("cleo").id, storedUserId());
		// Registering lands on the main screen with an empty status stack and the new account's id
		// stored.
		assertEquals(0, ContainerFragment.GetStatusMgr().GetSize());
	}

	@Test
	public void registerTellsEmptyDifferentPasswordsAndTakenName()
	{
		server.register("dan", "x");
		startApp();
		click(ContainerFragment.GetLoginFragment(), R.id.btnMivevex);
		click(ContainerFragment.GetUserLoginETFragment(), R.id.textViewRegister);
		UserRegisterFragment register = ContainerFragment.GetUserRegisterFragment();
		// All fields empty gives the same hint as an empty login.
		click(register, R.id.btnRegister);
		assertEquals("请输入用户名和密码！", hint());

		type(register, R.id.editTextUserName, "dan");
		type(register, R.id.editTextPassword, "a");
		type(register, R.id.editTextPassword2, "b");
		click(register, R.id.btnRegister);
		// Mismatched passwords are caught on the device before any request.
		assertEquals("两次输入的密码不一致！", hint());

		type(register, R.id.editTextPassword2, "a");
		click(register, R.id.btnRegister);
		// With matching passwords the request reaches the server, which refuses the existing name;
		// the form stays open.
		waitFor(() -> "该用户名已被注册".equals(hint()), 10000);
		assertTrue(isShown(register));
	}

	@Test
	public void qqLoginThenBindEmailLogsIn()
	{
		startApp();
		// The third-party button opens an embedded web page for the provider's authorization.
		click(ContainerFragment.GetLoginFragment(), R.id.btnQQ);
		ThirdConnectFragment third = ContainerFragment.GetThirdConnectFragment();
		assertTrue(isShown(third));
		WebView web = (WebView) in(third, R.id.webView01);
		// Its first load is the provider's authorization address.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://graph.qq.example/oauth2.0/authorize?"));

		// The browser's part: the provider sends the user back to the callback with a code.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://www.studyhub.example/ios/ThirdCallback.php?type=qq&code=QQ123"));
		// Returning true means the app handles the callback itself; it then shows the email
		// binding screen and hides the web screen.
		UserThirdBindEmailFragment bind = ContainerFragment.GetUserThirdBindEmailFragment();
		waitFor(() -> isShown(bind), 10000);
		assertTrue(third.isHidden());

		type(bind, R.id.editText, "not-an-email");
		click(bind, R.id.btnBind);
		// A malformed address is rejected on the device.
		assertEquals("邮箱格式不正确，请重新输入！", hint());

		type(bind, R.id.editText, "qq@mail.example");
		click(bind, R.id.btnBind);
		waitFor(UserTestBase::onMainScreen, 10000);
		assertTrue(bind.isHidden());
		// The server keeps a third-party user under a name made of the provider type and the code.
		StudyHubServer.User user = server.findUser("qq:QQ123");
		assertEquals("qq@mail.example", user.email);
		assertEquals(user.id, storedUserId());
	}

	@Test
	public void restartLogsInByItself() throws Exception
	{
		StudyHubServer.User user = server.register("eva", "pw");
		startApp();
		loginWithAccount("eva", "pw");
		waitFor(UserTestBase::onMainScreen, 10000);
		// Kept to show that the restart opens a new session rather than reusing this one.
		int firstSession = UserInfo.self().getLoginNum();

		// Destroying the activity and resetting app statics acts as a restart. The stored id in
		// preferences is kept, so the next start must log in by itself.
		controller.pause().stop().destroy();
		resetAppStatics();
		startApp();
		waitFor(UserTestBase::onMainScreen, 10000);
		assertEquals(user.id, UserInfo.self().getUserID());
		// A fresh automatic login gives a different session number.
		assertTrue(UserInfo.self().getLoginNum() != firstSession);
	}

	@Test
	public void failedAutomaticLoginOffersRetry()
	{
		// A stored id with no matching account on the server makes the automatic login fail.
		storedUserId(999999);
		// Builds the activity directly and then waits for the retry dialog.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("与服务器通信失败，请检查您的网络状态，然后重试！", shadowOf(dialog).getMessage().toString());
		// The app stays on the welcome screen with no user set.
		assertTrue(isShown(ContainerFragment.GetViewWelcome()));
		assertEquals(-1, UserInfo.self().getUserID());
	}
}
