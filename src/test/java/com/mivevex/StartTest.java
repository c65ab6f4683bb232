/*
 * Checks the app's start and its activity-level behaviour without logging in: the welcome screen
 * giving way to the login screen, back asking before exit, hints finding the activity that
 * replaced a destroyed one, and the options menu. Each test starts from cleared statics through
 * AppTestBase.
 */
package com.mivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.PopupMenu;

import com.mivevex.util.UtilDowordsBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase
{
	@Test
	public void welcomeThenLoginScreenWithNoStoredLogin() throws Exception
	{
		// Created, not yet started: the welcome shows, and its timer has not begun.
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
		// Fragments added during create are committed asynchronously, so they are executed here
		// before isHidden is read.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(isShown(ContainerFragment.GetViewWelcome()));
		assertTrue(ContainerFragment.GetLoginFragment().isHidden());
		activity.finish();

		// The first activity's statics are cleared so that startApp builds a fresh one.
		resetAppStatics();
		startApp();
		assertTrue(ContainerFragment.GetViewWelcome().isHidden());
		assertTrue(isShown(ContainerFragment.GetLoginFragment()));
	}

	@Test
	public void backWithNothingToGoBackToAsksBeforeExiting()
	{
		startApp();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("您确定要退出吗？", shadowOf(dialog).getMessage().toString());
		// The dialog only asks; back alone does not finish the activity.
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void hintsShowInTheActivityThatFollowsADestroyedOne()
	{
		startApp();
		UtilDowordsBase.HintMsg("一");
		controller.pause().stop().destroy();
		// Created only, the new activity replaces the destroyed one.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).create().get();
		UtilDowordsBase.HintMsg("二");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The second hint belongs to the new activity, not the destroyed one.
		assertSame(next, dialog.getOwnerActivity());
	}

	@Test
	public void optionsMenuInflatesMain()
	{
		startApp();
		// PopupMenu is used only to get an empty Menu to inflate into.
		Menu menu = new PopupMenu(activity, null).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}
}
