package com.mivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevex.standin.StudyHubServer;
import com.mivevex.util.UtilDowordsBase;
import com.mivevex.widget.SettingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The bottom bar: leaving the words panel for a practice, fetching sounds, the settings panel. */
public class ContainerFragmentTest extends AppTestBase
{
	/**
	 * The bytes written as every served sound; the tests only check that the fetched files exist,
	 * never what they hold.
	 */
	private static final byte[] SOUND = {(byte) 0xff, (byte) 0xfb, 0x10, 0x00};

	/** A logged-in user with a day of usage time, on the words panel of the trial course. */
	private void startWithTime(String name)
	{
		// The stored login makes the app start straight onto the main screen as this user.
		startLoggedIn(name);
		// The usage check runs when a practice button is tapped (the usage test shows a tap with
		// no time added is refused), so time added after start still counts.
		server.addUsageTime(server.findUser(name).id, StudyHubServer.DAY_SECONDS);
	}

	private void tapWords(int count)
	{
		// Rows are clicked in order from the top, so the selection is always the first count words
		// of the list.
		ListView list = (ListView) find(R.id.listWords);
		for (int i = 0; i < count; i++)
		{
			// performItemClick needs a row view; one built by the adapter is passed, with the row
			// index given as both position and id.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
	}

	/** The selected words' sounds: removed from the sound folder, and put on the sound host. */
	private List<String> moveSelectedSoundsToServer() throws Exception
	{
		// The default accent; the accent test uses the other folder, SoundEng, after switching the
		// language.
		return moveSelectedSoundsToServer("SoundUsa", UtilDowordsBase.getDowordsSoundUsaDir());
	}

	private List<String> moveSelectedSoundsToServer(String accent, String localDir) throws Exception
	{
		List<String> words = new ArrayList<String>();
		File served = new File(serverFiles, "mobile/" + accent);
		served.mkdirs();
		// Spellings are returned in the selection's order, so callers can pick the first or fifth
		// word by index.
		for (Map<String, String> word : ContainerFragment.GetWordsFragment().GetSelWords())
		{
			String spelling = word.get("Spelling");
			words.add(spelling);
			// Removing the local copy is what makes the app see the sound as missing and fetch it;
			// a file already absent is ignored.
			new File(localDir, spelling + ".mp3").delete();
			Files.write(new File(served, spelling + ".mp3").toPath(), SOUND);
		}
		return words;
	}

	private void tapBar(int id)
	{
		find(id).performClick();
		// One drain of the main looper applies what the click posted; work on worker threads still
		// needs waitFor.
		idle();
	}

	private static void idle()
	{
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The text of the latest hint: the app's dialog (HintMsg) or a plain one (ShowHint). */
	private static String latestDialogText()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// HintMsg's dialog uses a layout with R.id.message; a plain AlertDialog has none, so its
		// message is read from the shadow instead.
		TextView message = (TextView) dialog.getWindow().findViewById(R.id.message);
		return message != null ? message.getText().toString() : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Ten words is the smallest selection the practice buttons accept.
	 */
	@Test
	public void tenWordsMoveToPracticeAfterTheirSoundsAreFetched() throws Exception
	{
		startWithTime("ann");
		tapWords(10);
		List<String> words = moveSelectedSoundsToServer();
		// The tap starts fetching the moved sounds before the meaning panel is shown.
		tapBar(R.id.btnMeaning);
		waitFor(() -> isShown(ContainerFragment.GetMeaningFragment()), 15000);
		// The download panel counted the fetch to its end before it closed.
		assertEquals(100, ((android.widget.ProgressBar) find(R.id.progressBarDownloadSound)).getProgress());
		for (String word : words)
		{
			// Every moved sound is back in the local folder after the fetch.
			assertTrue(word, new File(UtilDowordsBase.getDowordsSoundUsaDir(), word + ".mp3").exists());
		}
		assertTrue(ContainerFragment.GetWordsDownloadSoundFragment().isHidden());
		assertTrue(ContainerFragment.GetWordsFragment().isHidden());
	}

	@Test
	public void soundsAlreadyThereAreNotFetchedAgain()
	{
		startWithTime("bob");
		// No sounds were moved, so all ten are already local.
		tapWords(10);
		tapBar(R.id.btnSpell);
		// The spell panel is shown after a single drain, without the download panel ever opening.
		assertTrue(isShown(ContainerFragment.GetSpellFragment()));
		assertTrue(ContainerFragment.GetWordsDownloadSoundFragment().isHidden());
	}

	@Test
	public void aSelectionUnderTheRuleIsRefusedWithItsHint()
	{
		startWithTime("cid");
		// With nothing selected, the tap is refused with the hint asking for a choice of words.
		tapBar(R.id.btnMeaning);
		assertEquals("请您选择练习的词汇", latestDialogText());
		// Nine rows is one under the ten-word minimum, so the second tap gets the minimum-count
		// hint.
		tapWords(9);
		tapBar(R.id.btnMeaning);
		assertEquals("选择的词汇不少于10个", latestDialogText());
		assertTrue(isShown(ContainerFragment.GetWordsFragment()));
		assertTrue(ContainerFragment.GetMeaningFragment().isHidden());
	}

	@Test
	public void theUsageCheckKeepsTheUserOnTheWordsPanelUnlessTimeIsLeft() throws Exception
	{
		// No time left: buy or exit.
		startLoggedIn("dan");
		// dan is given no usage time, so the check refuses the tap.
		tapWords(10);
		tapBar(R.id.btnFollow);
		assertTrue(latestDialogText().contains("使用时长"));
		assertTrue(isShown(ContainerFragment.GetWordsFragment()));

		// The server does not answer.
		server.stop();
		// The server is restarted even if an assertion fails, since later tests in the class share
		// it.
		try
		{
			tapBar(R.id.btnFollow);
			// The failing request finishes off the main thread, so the newest dialog is read again
			// on each pass until the failure hint appears.
			waitFor(() -> latestDialogText().equals("糟糕，与服务器通信失败！"), 10000);
			assertTrue(isShown(ContainerFragment.GetWordsFragment()));
		}
		finally
		{
			// startServer makes a new temp folder and server and puts them in the static fields;
			// files written to the old folder are not carried over.
			startServer();
		}
	}

	@Test
	public void aStaleSessionGoesBackToTheLoginScreen() throws Exception
	{
		startWithTime("eve");
		// The same account logs in elsewhere: this session's number goes stale.
		com.mivevex.user.UserInfo.httpGet("http://www.studyhub.example/ios/LoginByID.php?userid="
				+ server.findUser("eve").id);
		// The second login made above has already happened, so the checked tap below is the first
		// server call to meet the stale session.
		tapWords(10);
		tapBar(R.id.btnSpeak);
		// The app falls back to the login screen instead of opening the speak panel.
		waitFor(() -> isShown(ContainerFragment.GetLoginFragment()), 5000);
		assertTrue(ContainerFragment.GetSpeakFragment().isHidden());
	}

	@Test
	public void cancelDuringTheFetchStaysOnTheWordsPanel() throws Exception
	{
		startWithTime("fay");
		tapWords(10);
		String first = moveSelectedSoundsToServer().get(0);
		// A large first sound keeps the fetch going (64-byte reads) until the test cancels it.
		Files.write(new File(serverFiles, "mobile/SoundUsa/" + first + ".mp3").toPath(), new byte[8 << 20]);
		// The fetch writes the first word here, so the file gaining bytes shows the fetch is under
		// way.
		File local = new File(UtilDowordsBase.getDowordsSoundUsaDir(), first + ".mp3");
		find(R.id.btnMeaning).performClick();
		long end = System.currentTimeMillis() + 10000;
		// runOneTask runs one main-looper task at a time instead of draining, so the loop stops
		// while the download panel is still open mid-fetch.
		while (!local.exists() || local.length() == 0)
		{
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		// The click's fragment transactions are pending until executed, and isHidden only reflects
		// them afterwards.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(isShown(ContainerFragment.GetWordsDownloadSoundFragment()));
		// While fetching, this button cancels; after a failure it confirms, as the next test
		// shows.
		find(R.id.btnDownloadOption).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(ContainerFragment.GetWordsDownloadSoundFragment().isHidden());
		assertTrue(isShown(ContainerFragment.GetWordsFragment()));
		assertTrue(ContainerFragment.GetMeaningFragment().isHidden());

		// The cut sound is not kept, and the same button fetches again.
		waitFor(() -> !local.exists(), 5000);
		// A second tap starts a new fetch from the beginning.
		find(R.id.btnMeaning).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(isShown(ContainerFragment.GetWordsDownloadSoundFragment()));
		// Cancelled again so no fetch keeps running past the test.
		find(R.id.btnDownloadOption).performClick();
	}

	@Test
	public void aSoundTheServerLacksShowsTheFailurePanel() throws Exception
	{
		startWithTime("gus");
		tapWords(10);
		List<String> words = moveSelectedSoundsToServer();
		// The fifth selected word is missing on the server, so the fetch fails partway through.
		new File(serverFiles, "mobile/SoundUsa/" + words.get(4) + ".mp3").delete();
		tapBar(R.id.btnMeaning);
		// The option button's label changing to the confirm text marks the failure panel.
		waitFor(() -> ((TextView) find(R.id.btnDownloadOption)).getText().toString().equals("确定"), 15000);
		find(R.id.btnDownloadOption).performClick();
		idle();
		assertTrue(ContainerFragment.GetWordsDownloadSoundFragment().isHidden());
		assertTrue(isShown(ContainerFragment.GetWordsFragment()));
	}

	@Test
	public void goingBackToTheWordsPanelAsksAndContinueClearsTheSelection()
	{
		startWithTime("hal");
		tapWords(10);
		// The selected sounds are local, so the spell panel opens without a fetch.
		tapBar(R.id.btnSpell);
		assertTrue(isShown(ContainerFragment.GetSpellFragment()));
		tapBar(R.id.btnWords);
		// Going back to the words panel asks first, with a plain AlertDialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("进入词汇选择界面会清空当前学习状态，是否继续？", shadowOf(dialog).getMessage().toString());
		// The positive button continues, which clears the current state.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(isShown(ContainerFragment.GetWordsFragment()));
		assertTrue(ContainerFragment.GetSpellFragment().isHidden());
		// The selection count is zero again after continuing.
		assertEquals(0, ContainerFragment.GetWordsFragment().GetSelWordCount());
	}

	@Test
	public void eachSettingChangesShowsItsHintAndComesBackAfterARestart() throws Exception
	{
		startWithTime("ida");
		SettingFragment setting = ContainerFragment.GetSettingFragment();
		// true shows the panel; the drain below applies the transaction before its buttons are
		// clicked.
		ContainerFragment.ShowSettingFragment(true);
		idle();
		TextView hint = (TextView) find(R.id.textviewHint);

		// Each setting button sets the hint at once, before any looper drain.
		find(R.id.btnSettingMic).performClick();
		assertEquals("当前麦克风加强：高", hint.getText().toString());
		// 2100 ms on the app's clock is enough for the posted clearing of the hint to run.
		idleFor(2100);
		assertEquals("", hint.getText().toString());
		find(R.id.btnSettingWords).performClick();
		assertEquals("出词方式：随机", hint.getText().toString());
		find(R.id.btnSettingSound).performClick();
		assertEquals("当前声音状态：关闭", hint.getText().toString());
		find(R.id.btnSettingMode).performClick();
		assertEquals("模式:夜间", hint.getText().toString());
		find(R.id.btnSettingLanguage).performClick();
		assertEquals("发音:英式", hint.getText().toString());
		// Lets posted work run before the activity is torn down.
		idle();

		// Destroying the activity and clearing statics stands for a new process; the application's
		// shared preferences stay, so the restarted app can read back the saved settings.
		controller.pause().stop().destroy();
		resetAppStatics();
		startApp();
		waitFor(AppTestBase::onMainScreen, 10000);
		setting = ContainerFragment.GetSettingFragment();
		// The single mic click reads back as this level after the restart.
		assertEquals(0.07f, setting.GetMic(), 0.001f);
		assertTrue(setting.isRandWords());
		assertFalse(setting.isSoundOn());
		assertFalse(setting.isDayMode());
		assertEquals(SettingFragment.LANG_TYPE.TYPE_ENG, setting.GetLangType());
		assertEquals("发音:英式", ((TextView) find(R.id.txtSettingLanguage)).getText().toString());
	}

	@Test
	public void switchingTheAccentFetchesTheSelectionsSoundsForIt() throws Exception
	{
		startWithTime("kim");
		tapWords(10);
		// The spell panel opens first with the default-accent sounds, which are already local.
		tapBar(R.id.btnSpell);
		// Moved after the panel opened, so only the accent switch below can make the app fetch
		// them.
		List<String> words = moveSelectedSoundsToServer("SoundEng", UtilDowordsBase.getDowordsSoundEngDir());
		ContainerFragment.ShowSettingFragment(true);
		idle();
		find(R.id.btnSettingLanguage).performClick();
		// The tenth word is the last one; waiting for it and for the panel closing covers the
		// whole fetch.
		waitFor(() -> new File(UtilDowordsBase.getDowordsSoundEngDir(), words.get(9) + ".mp3").exists()
				&& ContainerFragment.GetWordsDownloadSoundFragment().isHidden(), 15000);
		// The practice panel stays shown after the fetch for the new accent.
		assertTrue(isShown(ContainerFragment.GetSpellFragment()));
	}

	@Test
	public void nightModeDimsTheWholeScreenAndLetsTouchesThrough()
	{
		startWithTime("jon");
		// The support library wraps a layout fragment's view; the overlay is inside.
		View overlay = ((android.view.ViewGroup) ContainerFragment.GetFragment(R.id.fragment_setting_mode).getView()).getChildAt(0);
		// Day mode at start: the overlay's colour is fully transparent.
		assertEquals(0, ((ColorDrawable) overlay.getBackground()).getAlpha());
		ContainerFragment.ShowSettingFragment(true);
		idle();
		find(R.id.btnSettingMode).performClick();
		// The mode button switches the overlay to a colour with some opacity.
		int night = ((ColorDrawable) overlay.getBackground()).getColor();
		assertTrue(android.graphics.Color.alpha(night) > 0);
		// The overlay is as wide as the window's decor view, so it dims the whole screen.
		assertEquals(activity.getWindow().getDecorView().getWidth(), overlay.getWidth());
		// Not clickable, so touches fall through to the views under it.
		assertFalse(overlay.isClickable());
	}
}
