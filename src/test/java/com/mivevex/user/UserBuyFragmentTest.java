/*
 * Tests buying usage time. A user with no time opens the buy screen from the user centre. An
 * unpaid order must credit nothing and say why in a toast. Paid 3- and 30-day orders must add up
 * on the server, show in the user centre's time button, and let the practice buttons get past the
 * usage check.
 */
package com.mivevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.AlipayService;
import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.standin.StudyHubServer;
import com.mivevex.widget.WordsDictFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserBuyFragmentTest extends UserTestBase
{
	@Rule
	public TestName testName = new TestName();

	/**
	 * The server's record of this test's user; paidUntilMillis is read directly to see what each
	 * payment credited.
	 */
	private StudyHubServer.User user;
	private UserCenterFragment center;
	private UserBuyFragment buy;

	/** A new user (no usage time) opens the buying screen from the user centre. */
	@Before
	public void openBuy()
	{
		startLoggedIn(testName.getMethodName());
		user = server.findUser(testName.getMethodName());
		WordsDictFragment dict = ContainerFragment.GetWordsDictFragment();
		ContainerFragment.GetStatusMgr().ShowOnTop(dict);
		idleFor(0);
		click(dict, R.id.btnTopRight);
		center = ContainerFragment.GetUserCenterFragment();
		click(center, R.id.btnRenew);
		buy = ContainerFragment.GetUserBuyFragment();
		assertTrue(isShown(buy));
		assertEquals(testName.getMethodName(), ((TextView) in(buy, R.id.textViewUserName)).getText().toString());
	}

	/**
	 * Rounds the remaining paid time to whole days, so 3 days minus the milliseconds already
	 * elapsed still gives 3. An unpaid user (paidUntilMillis 0) gives a large negative number.
	 */
	private long daysLeft()
	{
		return Math.round((user.paidUntilMillis - System.currentTimeMillis()) / (double) (StudyHubServer.DAY_SECONDS * 1000L));
	}

	private String timeShown()
	{
		return ((TextView) in(center, R.id.btnTime)).getText().toString();
	}

	@Test
	public void unpaidPaymentShowsItsReasonAndCreditsNothing()
	{
		click(buy, R.id.btnBuy3);
		// The order completes off the main thread, so the test polls up to 5 seconds for a toast
		// instead of idling once.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		// The toast must carry an order number of the form MV, digits, underscore, digits.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("无法连接支付宝，订单MV\\d+_\\d+未支付"));
		assertEquals(0, user.paidUntilMillis);
	}

	@Test
	public void paidBuying3And30DaysCreditsBothAndLetsTheUserPractise()
	{
		AlipayService.setAnswerPaid(true);
		click(buy, R.id.btnBuy3);
		waitFor(() -> user.paidUntilMillis > 0, 5000);
		assertEquals(3, daysLeft());
		click(buy, R.id.btnBuy30);
		// The second order extends the first rather than counting from now: 3 + 30 = 33 days.
		waitFor(() -> daysLeft() > 3, 5000);
		assertEquals(33, daysLeft());

		// Back in the user centre, its time button asks the server again.
		click(buy, R.id.btnBack);
		click(center, R.id.btnTime);
		// Both texts are accepted, because the time that passed since payment may or may not take
		// the shown total below 33 full days.
		waitFor(() -> timeShown().matches("剩余时长：(32天23|33天0)小时"), 5000);

		// Back on the main screen, leaving the words panel passes the usage check and reaches the
		// selection rule.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The two back presses close the user centre and the word dictionary, which leaves the
		// status manager's stack empty.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(0);
		assertEquals(0, ContainerFragment.GetStatusMgr().GetSize());
		find(R.id.btnMeaning).performClick();
		// This hint comes only after the usage check has passed, so it proves the paid time is
		// seen as valid.
		assertEquals("请您选择练习的词汇", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
