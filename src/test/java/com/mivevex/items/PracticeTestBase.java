package com.mivevex.items;

import android.widget.TextView;

import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;

import java.util.List;
import java.util.Map;

/** Brings a new user with usage time onto a practice panel, as the user does. */
abstract class PracticeTestBase extends AppTestBase
{
	/** The trial course's sounds are unpacked at start, so the panel opens without a download. */
	protected void startPractice(String name, int panelButton, int panelId)
	{
		startLoggedIn(name);
		server.addUsageTime(server.findUser(name).id, 86400);
		find(R.id.imgBtnWordsSelAll).performClick();
		find(panelButton).performClick();
		waitFor(() -> isShown(ContainerFragment.GetFragment(panelId)), 10000);
	}

	/** Quits the app and starts it again; the stored login logs in by itself. */
	protected void restart() throws Exception
	{
		controller.pause().stop().destroy();
		resetAppStatics();
		startApp();
		waitFor(AppTestBase::onMainScreen, 10000);
	}

	protected static String word(int i, String column)
	{
		return ContainerFragment.GetWordsFragment().GetSelWords().get(i).get(column);
	}

	protected String text(int id)
	{
		return ((TextView) find(id)).getText().toString();
	}

	/** The text of a view whose id other panels use too. */
	protected String text(int panelId, int id)
	{
		return ((TextView) ContainerFragment.GetFragment(panelId).getView().findViewById(id)).getText().toString();
	}

	protected int color(int id)
	{
		return ((TextView) find(id)).getCurrentTextColor();
	}
}
