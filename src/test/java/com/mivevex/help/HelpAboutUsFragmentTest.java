/*
 * Tests the "about us" panel's share and feedback buttons. Before each test a new user, named
 * after the test method, logs in and opens the panel from the settings panel. The tests then check
 * what each button does: loading a share page into the third-connect screen's WebView, starting
 * send intents read back from the activity's shadow, hinting when no activity can take the intent,
 * and opening the feedback form. Back, or a back button, returns to the panel.
 */
package com.mivevex.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.widget.ThirdConnectFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowAlertDialog;

public class HelpAboutUsFragmentTest extends AppTestBase
{
	/**
	 * The method name gives each test its own account on the server, which lives for the whole
	 * class.
	 */
	@Rule
	public TestName testName = new TestName();

	private HelpAboutUsFragment about;

	/** A logged-in user opens "about us" from the settings panel. */
	@Before
	public void openAboutUs()
	{
		startLoggedIn(testName.getMethodName());
		ContainerFragment.ShowSettingFragment(true);
		// waitFor is needed because showing the panel goes through fragment transactions.
		waitFor(() -> isShown(ContainerFragment.GetSettingFragment()), 2000);
		find(R.id.btnSettingAboutUs).performClick();
		about = ContainerFragment.GetHelpAboutUsFragment();
		waitFor(() -> isShown(about), 2000);
	}

	private void click(int id)
	{
		about.getView().findViewById(id).performClick();
		// idleFor(0) runs the main-looper tasks that are due now, such as the transaction that
		// shows the next screen.
		idleFor(0);
	}

	private Intent nextStarted()
	{
		// Each call pops the next intent the activity started, so calls return them in the order
		// they were started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void shareToWeixin(int item)
	{
		click(R.id.btnWeixin);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Item 0 sends to a friend and item 1 to the timeline, as the next test checks.
		shadowOf(dialog).clickOnItem(item);
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void sinaAndTencentOpenTheirSharePageInTheThirdConnectScreen()
	{
		ThirdConnectFragment third = ContainerFragment.GetThirdConnectFragment();
		WebView webView = (WebView) third.getView().findViewById(R.id.webView01);
		// The share pages get the panel's text URI-encoded as their title parameter.
		String text = android.net.Uri.encode(about.MIVEVEX_TEXT);

		click(R.id.btnSinaWeibo);
		assertTrue(isShown(third));
		assertEquals("http://service.weibo.com/share/share.php?title=" + text, shadowOf(webView).getLastLoadedUrl());

		// Back closes the third-connect screen and shows the "about us" panel again.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> third.isHidden(), 2000);
		assertTrue(isShown(about));

		click(R.id.btnTencentWeibo);
		assertTrue(isShown(third));
		assertEquals("http://share.v.t.qq.com/index.php?c=share&a=index&title=" + text, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void weixinFriendAndCircleSendTheTextToWeixin()
	{
		shareToWeixin(0);
		Intent friend = nextStarted();
		assertEquals(Intent.ACTION_SEND, friend.getAction());
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
		assertEquals(about.MIVEVEX_TEXT, friend.getStringExtra(Intent.EXTRA_TEXT));

		shareToWeixin(1);
		Intent circle = nextStarted();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", circle.getComponent().getClassName());
		assertEquals(about.MIVEVEX_TEXT, circle.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void weixinMissingIsHinted()
	{
		// With activity checking on, startActivity throws when nothing resolves the intent, which
		// is the case when the share app is not installed; the app turns that into a hint.
		shadowOf(activity.getApplication()).checkActivities(true);
		shareToWeixin(0);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有安装微信，无法分享",
				((TextView) hint.getWindow().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void smsAndEmailStartTheirIntents()
	{
		click(R.id.btnSMS);
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The smsto: URI carries no recipient; the text goes in the sms_body extra.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(about.MIVEVEX_TEXT, sms.getStringExtra("sms_body"));

		click(R.id.btnEmail);
		// The email is wrapped in a chooser, and the real send intent is its EXTRA_INTENT extra.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/plain", email.getType());
		assertEquals("读我背单词", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(about.MIVEVEX_TEXT, email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackOpensTheFormAndBackReturns()
	{
		click(R.id.btnFeedback);
		assertTrue(isShown(ContainerFragment.GetAboutUsFeedback()));

		// The form's own back button, not the key, closes it.
		ContainerFragment.GetAboutUsFeedback().getView().findViewById(R.id.btnBack).performClick();
		waitFor(() -> ContainerFragment.GetAboutUsFeedback().isHidden(), 2000);
		assertTrue(isShown(about));
	}
}
