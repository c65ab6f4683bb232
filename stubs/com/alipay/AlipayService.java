package com.alipay;

/**
 * Stand-in for the Alipay payment service, the billing service that takes the app's orders and
 * the user's payment, which can't be reached here. It answers every order unpaid, with the reason
 * as info, unless a test's own call has set it to answer paid.
 */
public class AlipayService
{
	public static class Answer
	{
		public final boolean paid;
		public final String info;

		Answer(boolean paid, String info)
		{
			this.paid = paid;
			this.info = info;
		}
	}

	/** Null until a test's own call: unpaid. A reference, so the tests' reset of statics clears it. */
	private static Boolean sAnswerPaid = null;

	public static synchronized void setAnswerPaid(boolean paid)
	{
		sAnswerPaid = paid;
	}

	/** Takes an order and answers as the service does once its payment screen is done; blocks. */
	public static synchronized Answer pay(String orderNum, String subject, double price)
	{
		if (!Boolean.TRUE.equals(sAnswerPaid))
		{
			return new Answer(false, "无法连接支付宝，订单" + orderNum + "未支付");
		}
		return new Answer(true, String.format("订单%s已支付%.2f元（%s）", orderNum, price, subject));
	}
}
