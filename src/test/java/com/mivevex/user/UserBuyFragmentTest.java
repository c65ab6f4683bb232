package com.mivevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.AlipayService;
import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.standin.StudyHubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowToast;

public class UserBuyFragmentTest extends AppTestBase
{
	@Rule
	public TestName testName = new TestName();

	private UserBuyFragment buy;
	private StudyHubServer.User user;

	/** A logged-in user opens the buying screen. */
	@Before
	public void openBuy()
	{
		startLoggedIn(testName.getMethodName());
		user = server.findUser(testName.getMethodName());
		buy = ContainerFragment.GetUserBuyFragment();
		ContainerFragment.GetStatusMgr().ShowOnTop(buy);
		waitFor(() -> isShown(buy), 2000);
	}

	private long daysLeft()
	{
		return Math.round((user.paidUntilMillis - System.currentTimeMillis()) / (double) (StudyHubServer.DAY_SECONDS * 1000L));
	}

	@Test
	public void unpaidPaymentShowsItsReasonAndCreditsNothing()
	{
		buy.getView().findViewById(R.id.btnBuy3).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("无法连接支付宝，订单MV\\d+_\\d+未支付"));
		assertEquals(0, user.paidUntilMillis);
	}

	@Test
	public void paidBuying3And30DaysCreditsBoth()
	{
		AlipayService.setAnswerPaid(true);
		buy.getView().findViewById(R.id.btnBuy3).performClick();
		waitFor(() -> user.paidUntilMillis > 0, 5000);
		assertEquals(3, daysLeft());

		buy.getView().findViewById(R.id.btnBuy30).performClick();
		waitFor(() -> daysLeft() > 3, 5000);
		assertEquals(33, daysLeft());
	}
}
