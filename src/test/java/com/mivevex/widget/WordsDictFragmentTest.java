/*
 * Robolectric tests of the course tree in the word dictionary. They cover which rows show and how
 * branches open and close, and the learning record counts. They also cover empty courses and
 * courses with a sound pack: declining the pack, downloading and unzipping it, a failed download,
 * a corrupt pack, and cancelling. The last tests cover trial sounds unpacked at first start and
 * the user centre and help buttons. openDict sets the tree field, and the row helpers read the
 * tree's adapter. Clicks and taps idle the main looper, while work off the main thread is awaited
 * with waitFor.
 */
package com.mivevex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.sqlite.AssetsDatabaseManager;
import com.mivevex.sqlite.SQLiteDowordsHelper;
import com.mivevex.util.UtilAppBase;
import com.mivevex.util.UtilDowordsBase;

import org.com.tree_view.Element;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WordsDictFragmentTest extends AppTestBase
{
	/**
	 * The course tree's list view, set by openDict; row, rowOf and tap read it through its
	 * adapter.
	 */
	private ListView tree;

	@Before
	public void deviceHasFreeMemory()
	{
		// Gives the data directory 100000 blocks with 50000 free and 50000 available, so storage
		// checks during course loading find room.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
	}

	@Test
	public void treeShowsRootOpenOneLevelAndBranchesOpenAndClose()
	{
		openDict("tree");
		// On opening, the root row comes expanded one level, which gives 18 visible rows.
		assertEquals(18, tree.getAdapter().getCount());
		assertEquals("课程(42029)", row(0).getContentText());
		assertTrue(row(0).isExpanded());
		assertEquals("我的生词本(0)", row(1).getContentText());

		tap("小学");
		assertEquals("人教版(517)", row(rowOf("小学") + 1).getContentText());
		tap("人教版");
		// Opening the stage added 2 rows and the publisher adds 12, so 18 + 2 + 12 = 32.
		assertEquals(18 + 2 + 12, tree.getAdapter().getCount());
		tap("小学");
		// Closing the stage hides its whole subtree, the publisher's open grades included.
		assertEquals(18, tree.getAdapter().getCount());
		tap("小学");
		assertEquals("the closed branch opens one level again", 20, tree.getAdapter().getCount());
	}

	@Test
	public void learningRecordCoursesCountAndListPractisedWords()
	{
		startLoggedIn("record");
		click(ContainerFragment.GetWordsFragment(), R.id.imgBtnWordsSelAll);
		List<Map<String, String>> words = ContainerFragment.GetWordsFragment().GetSelWords();
		String followed = words.get(0).get("Spelling");
		// Two words go into the learning record with different values; the counts expected below
		// are what those values give, and the first word is the one that must appear in the
		// followed-along list.
		SQLiteDowordsHelper.AddToLearningRecord(words.get(0), 1000);
		SQLiteDowordsHelper.AddToLearningRecord(words.get(1), 1);
		// Called so the dictionary opened next sees the new records.
		ContainerFragment.self().onLearningUpdate();

		openDict(null);
		tap("我的学习记录");
		assertTrue(rowTexts().containsAll(Arrays.asList("我的学习记录(2)", "接触过的单词(2)", "跟读过的单词(1)",
				"朗读过的单词(0)", "做过词义练习的单词(0)", "做过拼写练习的单词(1)")));

		tap("跟读过的单词");
		// That list opens in the words panel with one word, under that row's own title.
		assertWordsPanelShows(-2003, 1, "跟读过的单词");
		click(ContainerFragment.GetWordsFragment(), R.id.imgBtnWordsSelAll);
		assertEquals(followed, ContainerFragment.GetWordsFragment().GetSelWords().get(0).get("Spelling"));
	}

	@Test
	public void emptyCourseSaysSoAndStays()
	{
		openDict("empty");
		tap("我的生词本");
		assertEquals("该词库为空。", viewDialogMessage());
		assertTrue(isShown(ContainerFragment.GetWordsDictFragment()));
		// Nothing was taken as the current course, so its id is still -1.
		assertEquals(-1, ContainerFragment.GetSettingFragment().getCurCourseID());
	}

	@Test
	public void packCourseAsksAndOnlineShowsItsWords()
	{
		openDict("online");
		pickFirstGradeCourse("一年级上册");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("语言包大小： 1.0M"));
		// Declining the pack opens the course online and writes no pack file.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertWordsPanelShows(52, 6, "人教小学一年级上册");
		assertFalse(packFile("xiaoxue_renjiao_1_1.zip").exists());
	}

	@Test
	public void offlineDownloadsUnzipsMarksDoneAndShowsWordsThenAsksNoMore() throws Exception
	{
		openDict("offline");
		List<String> spellings = courseSpellings(52);
		// Puts a zip with one sound per word of course 52 where the test server serves packs.
		servePack("xiaoxue_renjiao_1_1.zip", spellings);
		pickFirstGradeCourse("一年级上册");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(isShown(ContainerFragment.GetWordsDownloadSoundFragment()));
		// The download and unzip run off the main thread; the course id becomes 52 only once they
		// finish.
		waitFor(() -> ContainerFragment.GetSettingFragment().getCurCourseID() == 52, 10000);

		assertWordsPanelShows(52, 6, "人教小学一年级上册");
		assertEquals(100, ((ProgressBar) view(ContainerFragment.GetWordsDownloadSoundFragment(), R.id.progressBarDownloadSound)).getProgress());
		assertTrue(((TextView) view(ContainerFragment.GetWidgetLoadingFragment(), R.id.textViewHint)).getText().toString().startsWith("正在努力为您解压缩语音包"));
		assertFalse(isShown(ContainerFragment.GetWidgetLoadingFragment()));
		assertFalse(isShown(ContainerFragment.GetWordsDownloadSoundFragment()));
		// File.length gives 0 both for an empty file and a missing one, so this passes either way.
		assertEquals(0, packFile("xiaoxue_renjiao_1_1.zip").length());
		for (String spelling : spellings)
		{
			assertTrue(spelling, new File(UtilDowordsBase.getDowordsSoundUsaDir(), spelling + ".mp3").exists());
		}

		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		click(ContainerFragment.GetWordsFragment(), R.id.btnWordsDict);
		tap("一年级上册");
		// Opening the same course again shows no new dialog: the latest dialog is still the old
		// one, now dismissed.
		assertTrue(asked == ShadowAlertDialog.getLatestAlertDialog() && !asked.isShowing());
		assertWordsPanelShows(52, 6, "人教小学一年级上册");
	}

	@Test
	public void failedDownloadShowsFailurePanelWhoseButtonGoesOnToWords()
	{
		openDict("failure");
		pickFirstGradeCourse("一年级下册");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WordsDownloadSoundFragment panel = ContainerFragment.GetWordsDownloadSoundFragment();
		waitFor(() -> view(panel, R.id.textViewDownloadFailureHint).getVisibility() == View.VISIBLE, 10000);
		assertTrue(isShown(panel));
		// After a failure, the panel's option button turns into an OK button.
		assertEquals("确定", ((TextView) view(panel, R.id.btnDownloadOption)).getText().toString());
		assertFalse(packFile("xiaoxue_renjiao_1_2.zip").exists());

		// That button closes the panel and opens the course without its sounds.
		click(panel, R.id.btnDownloadOption);
		assertFalse(isShown(panel));
		assertWordsPanelShows(53, 5, "人教小学一年级下册");
	}

	@Test
	public void packThatFailsToUnzipShowsFailureAndIsOfferedAgain() throws Exception
	{
		File served = new File(serverFiles, "mobile/xiaoxue_renjiao_1_1.zip");
		served.getParentFile().mkdirs();
		// Bytes that are not a zip let the download succeed and make the unzip step fail.
		Files.write(served.toPath(), "no zip".getBytes());
		openDict("badzip");
		pickFirstGradeCourse("一年级上册");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WordsDownloadSoundFragment panel = ContainerFragment.GetWordsDownloadSoundFragment();
		waitFor(() -> view(panel, R.id.textViewDownloadFailureHint).getVisibility() == View.VISIBLE
				&& isShown(panel), 10000);
		assertFalse(isShown(ContainerFragment.GetWidgetLoadingFragment()));
		// The bad pack is not kept after the failed unzip.
		assertFalse(packFile("xiaoxue_renjiao_1_1.zip").exists());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception
	{
		// 8 << 20 is 8388608 bytes, large enough that the download spans many main-looper
		// messages.
		int size = 8 << 20;
		File served = new File(serverFiles, "mobile/pindu1.zip");
		served.getParentFile().mkdirs();
		Files.write(served.toPath(), new byte[size]);
		openDict("cancel");
		tap("频度词库");
		tap("频度1000");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// one message at a time until the first bytes arrive: idling would run the download through
		long end = System.currentTimeMillis() + 10000;
		// Steps the looper one message at a time until some bytes are on disk, failing after 10
		// seconds.
		while (packFile("pindu1.zip").length() == 0)
		{
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Runs fragment transactions queued by those messages, so the panel is attached before it
		// is checked.
		activity.getSupportFragmentManager().executePendingTransactions();
		WordsDownloadSoundFragment panel = ContainerFragment.GetWordsDownloadSoundFragment();
		assertTrue(isShown(panel));

		click(panel, R.id.btnDownloadOption);
		// Joins both download threads by name, up to 10 seconds each, so the cancel's cleanup is
		// done before the checks.
		joinThreads("下载语言包监控线程", "下载语言包线程");
		assertFalse(packFile("pindu1.zip").exists());
		assertFalse(isShown(panel));
		assertTrue(isShown(ContainerFragment.GetWordsDictFragment()));
		assertEquals(-1, ContainerFragment.GetSettingFragment().getCurCourseID());
	}

	@Test
	public void trialSoundsAreUnpackedAtFirstStart()
	{
		startLoggedIn("trial");
		// Every word of course -1 must have both its sound files after the first start, and the
		// flag recording the unpack is then set.
		List<String> spellings = courseSpellings(-1);
		for (String spelling : spellings)
		{
			assertTrue(new File(UtilDowordsBase.getDowordsSoundUsaDir(), spelling + ".mp3").exists());
			assertTrue(new File(UtilDowordsBase.getDowordsSoundEngDir(), spelling + ".mp3").exists());
		}
		assertTrue(UtilAppBase.DataGetBoolean(UtilAppBase.KEY_WORD_DICT_UNPZIP, false));
	}

	@Test
	public void trialSoundsAreNotUnpackedAgain()
	{
		// With the flag already set, startup skips unpacking, so no sound file appears.
		context().getSharedPreferences("mivevex", Context.MODE_PRIVATE).edit()
				.putBoolean(UtilAppBase.KEY_WORD_DICT_UNPZIP, true).commit();
		startLoggedIn("trial2");
		assertFalse(new File(UtilDowordsBase.getDowordsSoundUsaDir(), "apple.mp3").exists());
	}

	@Test
	public void userCentreAndHelpButtonsOpenTheirScreens()
	{
		openDict("buttons");
		WordsDictFragment dict = ContainerFragment.GetWordsDictFragment();
		click(dict, R.id.btnTopRight);
		assertTrue(isShown(ContainerFragment.GetUserCenterFragment()));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(isShown(ContainerFragment.GetUserCenterFragment()));

		// In this screen btnBack opens the dictionary's help, whose text mentions the learning
		// record.
		click(dict, R.id.btnBack);
		Fragment help = ContainerFragment.GetHelpWordDictFragment();
		assertTrue(isShown(help));
		assertTrue(((TextView) view(help, R.id.txtHelp)).getText().toString().contains("我的学习记录"));
		click(help, R.id.btnBack);
		assertFalse(isShown(help));
		assertTrue(isShown(dict));
	}

	/**
	 * A null user means the app is already started and logged in, as in
	 * learningRecordCoursesCountAndListPractisedWords.
	 */
	private void openDict(String user)
	{
		if (user != null)
		{
			startLoggedIn(user);
		}
		click(ContainerFragment.GetWordsFragment(), R.id.btnWordsDict);
		assertTrue(isShown(ContainerFragment.GetWordsDictFragment()));
		tree = (ListView) view(ContainerFragment.GetWordsDictFragment(), R.id.treeview);
	}

	private void pickFirstGradeCourse(String name)
	{
		tap("小学");
		tap("人教版");
		tap(name);
	}

	private Element row(int position)
	{
		return (Element) tree.getAdapter().getItem(position);
	}

	private List<String> rowTexts()
	{
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < tree.getAdapter().getCount(); i++)
		{
			texts.add(row(i).getContentText());
		}
		return texts;
	}

	/**
	 * Matches the name followed by an opening parenthesis, since row texts read name(count); this
	 * stops a name matching a longer one that begins the same. A missing row fails the test.
	 */
	private int rowOf(String name)
	{
		for (int i = 0; i < tree.getAdapter().getCount(); i++)
		{
			if (row(i).getContentText().startsWith(name + "("))
			{
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private void tap(String name)
	{
		int position = rowOf(name);
		// performItemClick needs a row view, so one is built from the adapter; the position also
		// stands in as the id.
		tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, position);
		idle();
	}

	/**
	 * Checks that the course opened in the words panel: dictionary hidden, current course id,
	 * words on the current page and course title.
	 */
	private void assertWordsPanelShows(int courseId, int words, String courseTitle)
	{
		assertTrue(isShown(ContainerFragment.GetWordsFragment()));
		assertFalse(isShown(ContainerFragment.GetWordsDictFragment()));
		assertEquals(courseId, ContainerFragment.GetSettingFragment().getCurCourseID());
		assertEquals(words, ContainerFragment.GetWordsFragment().GetCurPageWordCount());
		assertEquals(courseTitle, ((TextView) view(ContainerFragment.GetWordsFragment(), R.id.textViewDict)).getText().toString());
	}

	private String viewDialogMessage()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Reads the message view of the app's own dialog layout by id, which this dialog is
		// expected to use.
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	private static List<String> courseSpellings(int courseId)
	{
		List<String> spellings = new ArrayList<String>();
		// Reads the spellings of one course from the bundled database.
		Cursor c = AssetsDatabaseManager.getManager().getDatabase("Dow1.sql")
				.rawQuery("select Spelling from db_table where CourseID=?", new String[]{"" + courseId});
		while (c.moveToNext())
		{
			spellings.add(c.getString(0));
		}
		c.close();
		return spellings;
	}

	private static void servePack(String name, List<String> spellings) throws Exception
	{
		File pack = new File(serverFiles, "mobile/" + name);
		pack.getParentFile().mkdirs();
		// Writes one 416-byte zero-filled SoundUsa entry per spelling into the server's mobile
		// directory, where the app downloads packs from.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack)))
		{
			for (String spelling : spellings)
			{
				zip.putNextEntry(new ZipEntry("SoundUsa/" + spelling + ".mp3"));
				zip.write(new byte[416]);
			}
		}
	}

	private static File packFile(String name)
	{
		return new File(UtilDowordsBase.getDowordsSoundPackDir(), name);
	}

	private static void joinThreads(String... names) throws InterruptedException
	{
		// Takes every live thread; a name that matches no thread is skipped, and each match is
		// joined for up to 10 seconds.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			for (String name : names)
			{
				if (name.equals(thread.getName()))
				{
					thread.join(10000);
				}
			}
		}
	}

	private static View view(Fragment fragment, int id)
	{
		return fragment.getView().findViewById(id);
	}

	private static void click(Fragment fragment, int id)
	{
		view(fragment, id).performClick();
		// Idles after the click so the screen changes it starts take effect before the next check.
		idle();
	}

	private static void idle()
	{
		// Runs every message due on the main looper, including ones posted by those messages.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
