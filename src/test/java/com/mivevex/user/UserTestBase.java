package com.mivevex.user;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;

import org.robolectric.shadows.ShadowDialog;

/** Views of one screen, and the app's own hint dialog (ViewDialog). */
abstract class UserTestBase extends AppTestBase
{
	static int storedUserId()
	{
		return context().getSharedPreferences("mivevex", Context.MODE_PRIVATE).getInt("login_user_id", -1);
	}

	static void storedUserId(int id)
	{
		context().getSharedPreferences("mivevex", Context.MODE_PRIVATE).edit().putInt("login_user_id", id).commit();
	}

	/**
	 * Logged in, on the main screen. (The main screen is shown under the login screen from the
	 * start, so its own state tells nothing.)
	 */
	static boolean onMainScreen()
	{
		return UserInfo.self().getUserID() > 0 && ContainerFragment.GetViewWelcome().isHidden()
				&& ContainerFragment.GetLoginFragment().isHidden() && isShown(ContainerFragment.self());
	}

	static View in(Fragment fragment, int id)
	{
		return fragment.getView().findViewById(id);
	}

	/** Taps the view and lets the screen changes it starts take effect. */
	static void click(Fragment fragment, int id)
	{
		in(fragment, id).performClick();
		idleFor(0);
	}

	static void type(Fragment fragment, int id, String text)
	{
		((EditText) in(fragment, id)).setText(text);
	}

	/** The message of the hint dialog on screen, or null. */
	static String hint()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
		{
			return null;
		}
		TextView message = (TextView) dialog.getWindow().findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}
}
