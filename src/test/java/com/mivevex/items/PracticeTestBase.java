package com.mivevex.items;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.util.UtilDowordsBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Brings a new user with usage time onto a practice panel, as the user does. */
abstract class PracticeTestBase extends AppTestBase
{
	/** Logs in, buys no time but is given a day, selects the trial page and taps the panel's button. */
	protected void startPractice(String name, int panelButton, final Fragment panel) throws IOException
	{
		startLoggedIn(name);
		server.addUsageTime(server.findUser(name).id, 86400);
		find(R.id.imgBtnWordsSelAll).performClick();
		for (Map<String, String> word : words())
		{
			writeSound(word.get("Spelling"));
		}
		find(panelButton).performClick();
		waitFor(() -> isShown(panel), 10000);
	}

	/** Quits the app and starts it again; the stored login logs in by itself. */
	protected void restart() throws Exception
	{
		controller.pause().stop().destroy();
		resetAppStatics();
		startApp();
		waitFor(() -> !ContainerFragment.self().isHidden(), 10000);
	}

	protected static List<Map<String, String>> words()
	{
		return ContainerFragment.GetWordsFragment().GetSelWords();
	}

	protected String text(int id)
	{
		return ((TextView) find(id)).getText().toString();
	}

	/** A placeholder sound (one silent MPEG frame), unless the word already has one. */
	private static void writeSound(String word) throws IOException
	{
		File file = new File(UtilDowordsBase.getDowordsSoundUsaDir(), word + ".mp3");
		if (!file.exists())
		{
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xff;
			frame[1] = (byte) 0xfb;
			frame[2] = (byte) 0x90;
			try (FileOutputStream out = new FileOutputStream(file))
			{
				out.write(frame);
			}
		}
	}
}
