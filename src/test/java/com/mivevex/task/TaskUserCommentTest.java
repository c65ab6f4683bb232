/*
 * Robolectric tests for the comment task screen. Each test logs in under its own method name,
 * opens the screen from the word dictionary and then the user centre, and checks the result. They
 * check the student number shown, the market link the task button starts, and the hint shown when
 * no app can handle that link.
 */
package com.mivevex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowAlertDialog;

public class TaskUserCommentTest extends AppTestBase
{
	/**
	 * Supplies the running test's method name, which serves as the login name, so server.findUser
	 * can look up the same account later.
	 */
	@Rule
	public TestName testName = new TestName();

	private TaskUserComment task;

	/** A logged-in user opens the comment task from the user centre (word dictionary, top right). */
	@Before
	public void openTask()
	{
		startLoggedIn(testName.getMethodName());
		ContainerFragment.GetStatusMgr().ShowOnTop(ContainerFragment.GetWordsDictFragment());
		// Runs the pending fragment transaction, so the dictionary's view exists before its
		// top-right button is clicked.
		idleFor(0);
		ContainerFragment.GetWordsDictFragment().getView().findViewById(R.id.btnTopRight).performClick();
		ContainerFragment.GetUserCenterFragment().getView().findViewById(R.id.btnDoTask).performClick();
		idleFor(0);
		task = ContainerFragment.GetTaskUserComment();
		// Every test body relies on this screen being visible and held in task.
		assertTrue(isShown(task));
	}

	@Test
	public void taskScreenShowsTheStudentNumberAndOpensTheMarketPage()
	{
		int userId = server.findUser(testName.getMethodName()).id;
		// The student number field holds the server's user id written as a plain decimal string.
		assertEquals("" + userId, ((TextView) task.getView().findViewById(R.id.textViewStuNum)).getText().toString());

		task.getView().findViewById(R.id.btnDoTask).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.mivevex", market.getDataString());
	}

	@Test
	public void noMarketAppIsHinted()
	{
		// With activity checking on, starting an intent that no installed activity resolves fails.
		// Clicking the task button must then show the hint dialog and keep the task screen open.
		shadowOf(activity.getApplication()).checkActivities(true);
		task.getView().findViewById(R.id.btnDoTask).performClick();
		idleFor(0);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的手机上没有应用市场，无法打开评论页面",
				((TextView) hint.getWindow().findViewById(R.id.message)).getText().toString());
		assertTrue(isShown(task));
	}
}
