package com.mivevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.standin.StudyHubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutUsFeedbackTest extends AppTestBase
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
		find(R.id.btnSettingAboutUs).performClick();
		waitFor(() -> isShown(ContainerFragment.GetHelpAboutUsFragment()), 2000);
		ContainerFragment.GetHelpAboutUsFragment().getView().findViewById(R.id.btnFeedback).performClick();
		feedback = ContainerFragment.GetAboutUsFeedback();
		waitFor(() -> isShown(feedback), 2000);
	}

	private void send(String text)
	{
		((EditText) feedback.getView().findViewById(R.id.editText)).setText(text);
		feedback.getView().findViewById(R.id.btnSend).performClick();
		waitFor(() -> true, 0);
	}

	private static String hint()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.getWindow().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void feedbackWithTextReachesTheServer()
	{
		feedback.getView().findViewById(R.id.txt3).performClick();
		send("发音很清楚");
		assertEquals("反馈成功", hint());
		assertEquals(1, server.getMails().size());
		assertTrue(server.getMails().get(0), server.getMails().get(0).startsWith("咨询: 发音很清楚--From android,version:"));
		assertEquals("5", ((TextView) feedback.getView().findViewById(R.id.txtCount)).getText().toString());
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
			server = new StudyHubServer(serverFiles).start();
		}
	}
}
