/*
 * Tests the feedback form reached through settings and then about-us. Sending typed text produces
 * one mail on the test server and a success hint. An empty field gives a hint and sends nothing. A
 * stopped server gives the failure hint.
 */
package com.mivevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.standin.StudyHubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

public class AboutUsFeedbackTest extends UserTestBase
{
	@Rule
	public TestName testName = new TestName();

	private AboutUsFeedback feedback;

	/** A logged-in user opens the feedback form from "about us" in the settings panel. */
	@Before
	public void openFeedback()
	{
		startLoggedIn(testName.getMethodName());
		ContainerFragment.ShowSettingFragment(true);
		click(ContainerFragment.GetSettingFragment(), R.id.btnSettingAboutUs);
		click(ContainerFragment.GetHelpAboutUsFragment(), R.id.btnFeedback);
		feedback = ContainerFragment.GetAboutUsFeedback();
		assertTrue(isShown(feedback));
	}

	/**
	 * Fills the form's text field and presses send; click idles the main looper, so the hint
	 * dialog is up before the caller reads it.
	 */
	private void send(String text)
	{
		type(feedback, R.id.editText, text);
		click(feedback, R.id.btnSend);
	}

	@Test
	public void feedbackWithTextReachesTheServer()
	{
		click(feedback, R.id.txt3);
		send("发音很清楚");
		// The counter shows the typed text's length: the five characters sent give 5.
		assertEquals("5", ((TextView) in(feedback, R.id.txtCount)).getText().toString());
		assertEquals("反馈成功", hint());
		assertEquals(1, server.getMails().size());
		// The mail starts with a fixed prefix, then the text, then an app version that varies, so
		// only the start is compared; the mail itself is the failure message.
		assertTrue(server.getMails().get(0), server.getMails().get(0).startsWith("咨询: 发音很清楚--From android,version:"));
	}

	@Test
	public void emptyFeedbackIsToldAndNotSent()
	{
		send("");
		assertEquals("请您输入反馈信息", hint());
		assertTrue(server.getMails().isEmpty());
	}

	@Test
	public void serverNotAnsweringGivesTheFailureHint() throws Exception
	{
		server.stop();
		try
		{
			send("有个bug");
			assertEquals("糟糕，与服务器连接中断，反馈失败", hint());
		}
		finally
		{
			// Restarting in finally leaves a running server for later tests even when the hint
			// assertion fails.
			server = new StudyHubServer(serverFiles).start();
		}
	}
}
