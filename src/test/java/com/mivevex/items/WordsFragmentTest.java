/*
 * Tests the word list panel shown after login. It covers the trial course's two pages (30 words,
 * then 5), the page strip, tap-to-select with a 30-word cap, and per-page select-all. It also
 * checks that page and selection survive a restart, adding to and deleting from the word book, and
 * the help page. Rows are read through the adapter's getView, so checks see freshly bound rows
 * rather than what is on screen. hint reads and dismisses the app's own alert dialog.
 */
package com.mivevex.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.sqlite.AssetsDatabaseManager;
import com.mivevex.sqlite.SQLiteDowordsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WordsFragmentTest extends AppTestBase
{
	@Test
	public void firstStartShowsTrialCourseFirstPage()
	{
		startLoggedIn("amy");
		assertTrue(isShown(ContainerFragment.GetWordsFragment()));
		// The first page holds 30 rows, and the last row's number is its 1-based position, 30.
		assertEquals(30, list().getAdapter().getCount());
		assertEquals("apple", rowText(0, R.id.title));
		assertEquals("n. 苹果", rowText(0, R.id.info));
		assertEquals("30", rowText(29, R.id.textNum));
		assertEquals("1", text(R.id.textViewCurPage));
		assertEquals("/2", text(R.id.textViewPageCount));
		assertEquals("0", text(R.id.textViewSelectedWordCount));
		// The strip has more items than pages: the third exists but is blank.
		assertEquals("1", stripText(0));
		assertEquals("2", stripText(1));
		assertEquals("", stripText(2));
	}

	@Test
	public void tappingAPageInTheStripShowsThatPage()
	{
		startLoggedIn("ben");
		// Page 2 holds the remaining 5 words, numbered on from 31.
		strip().getChildAt(1).performClick();
		assertEquals("2", text(R.id.textViewCurPage));
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("doctor", rowText(0, R.id.title));
		assertEquals("31", rowText(0, R.id.textNum));
		// A filler item past the last page does nothing.
		strip().getChildAt(3).performClick();
		assertEquals("2", text(R.id.textViewCurPage));
	}

	@Test
	public void tappingWordsSelectsAndDeselectsThemUpToThirty()
	{
		startLoggedIn("cat");
		// Each tap toggles its row, and the selected count follows.
		tapWord(0);
		tapWord(2);
		assertEquals("2", text(R.id.textViewSelectedWordCount));
		assertEquals(R.drawable.words_selected, rowImage(2));
		assertEquals(R.drawable.words_unselect, rowImage(1));
		tapWord(2);
		assertEquals("1", text(R.id.textViewSelectedWordCount));
		assertEquals(R.drawable.words_unselect, rowImage(2));

		// 29 more from both pages make 30; the 31st is refused with a hint, deselecting still works.
		for (int i = 1; i < 30; i++)
		{
			// With word 0 still selected, rows 1 to 29 bring the count to 30.
			tapWord(i);
		}
		strip().getChildAt(1).performClick();
		tapWord(0);
		assertEquals("30", text(R.id.textViewSelectedWordCount));
		assertEquals("最多只能选择30个单词！", hint());
		// The refused row stays unselected.
		assertEquals(R.drawable.words_unselect, rowImage(0));
	}

	@Test
	public void selectAllSelectsThePageAndAgainClearsIt()
	{
		startLoggedIn("dan");
		tapWord(3);
		// Select-all selects all 30 rows, including the one already tapped.
		find(R.id.imgBtnWordsSelAll).performClick();
		assertEquals("30", text(R.id.textViewSelectedWordCount));
		assertEquals(R.drawable.words_selected, rowImage(0));
		assertEquals(R.drawable.words_selected, rowImage(29));
		// The label beside the box is the same toggle and clears everything.
		find(R.id.textViewWordsSelAll).performClick();
		assertEquals("0", text(R.id.textViewSelectedWordCount));
		assertEquals(R.drawable.words_unselect, rowImage(3));

		// On the short last page it selects the 5 words there.
		strip().getChildAt(1).performClick();
		find(R.id.imgBtnWordsSelAll).performClick();
		// Page 1's selection was cleared first, so the count is just the 5.
		assertEquals("5", text(R.id.textViewSelectedWordCount));
		// Coming back to it, and after a word is tapped off and on, the box shows on and clears it.
		strip().getChildAt(0).performClick();
		strip().getChildAt(1).performClick();
		assertEquals(R.drawable.words_selected, selAllImage());
		tapWord(0);
		tapWord(0);
		// Tapping a word off and on again restores the box's full-page state.
		assertEquals(R.drawable.words_selected, selAllImage());
		find(R.id.imgBtnWordsSelAll).performClick();
		assertEquals("0", text(R.id.textViewSelectedWordCount));
	}

	private int selAllImage()
	{
		return shadowOf(find(R.id.imgBtnWordsSelAll).getBackground()).getCreatedFromResId();
	}

	@Test
	public void selectionAndPageComeBackAfterARestart() throws Exception
	{
		startLoggedIn("eve");
		strip().getChildAt(1).performClick();
		tapWord(1);
		tapWord(4);
		// Ends the activity and resets the app's static state before a fresh start, so what comes
		// back must have been stored.
		controller.pause().stop().destroy();
		resetAppStatics();

		startApp();
		// Waits for the container fragment to become visible.
		waitFor(() -> !ContainerFragment.self().isHidden(), 10000);
		assertTrue(isShown(ContainerFragment.GetWordsFragment()));
		assertEquals("2", text(R.id.textViewCurPage));
		assertEquals("/2", text(R.id.textViewPageCount));
		assertEquals("doctor", rowText(0, R.id.title));
		assertEquals("2", text(R.id.textViewSelectedWordCount));
		assertEquals(R.drawable.words_selected, rowImage(1));
		assertEquals(R.drawable.words_selected, rowImage(4));
		assertEquals(R.drawable.words_unselect, rowImage(0));
	}

	@Test
	public void addToWordBookThenDeleteFromItAsTheCourse()
	{
		startLoggedIn("fay");
		// With nothing selected, adding only shows a prompt.
		find(R.id.textViewMyDict).performClick();
		assertEquals("请您选择要添加到生词本的单词", hint());

		tapWord(0);
		tapWord(1);
		tapWord(2);
		find(R.id.textViewMyDict).performClick();
		assertEquals("已添加到我的生词本", hint());
		// Adding the same words again keeps one of each.
		find(R.id.textViewMyDict).performClick();
		assertEquals("已添加到我的生词本", hint());

		// What the dictionary does when the word book is picked.
		ContainerFragment.GetSettingFragment().setCurCourseID(-100);
		ContainerFragment.GetWordsFragment().InitWordListWithCourseID(-100);
		// In the word book the same button deletes instead, and the three added words fit on one
		// page.
		assertEquals("从生词本删除", text(R.id.textViewMyDict));
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("/1", text(R.id.textViewPageCount));

		find(R.id.textViewMyDict).performClick();
		assertEquals("请您选择要生词本删除的单词", hint());
		tapWord(0);
		tapWord(2);
		find(R.id.textViewMyDict).performClick();
		// Deleting rows 0 and 2 leaves the middle word, book, and clears the selection.
		assertEquals("删除成功", hint());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("book", rowText(0, R.id.title));
		assertEquals("0", text(R.id.textViewSelectedWordCount));
	}

	@Test
	public void aRowWithoutSpellingKeepsItsPlaceOnThePage()
	{
		startLoggedIn("hal");
		// Writes straight into the word book's table, bypassing the panel.
		SQLiteDatabase book = AssetsDatabaseManager.getManager().getDatabase(SQLiteDowordsHelper.MyDictDBName);
		// The null-spelling row is inserted first. The list still counts it, and book stays at
		// index 1.
		book.execSQL("insert into db_table (WordID, CourseID, Spelling, reserved) values (9001, 52, null, 0)");
		book.execSQL("insert into db_table (WordID, CourseID, Spelling, reserved) values (9002, 52, 'book', 0)");
		ContainerFragment.GetSettingFragment().setCurCourseID(-100);
		ContainerFragment.GetWordsFragment().InitWordListWithCourseID(-100);
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("book", rowText(1, R.id.title));
		tapWord(1);
		// Tapping row 1 selects that row's word, not a neighbour shifted into its place.
		assertEquals("book", ContainerFragment.GetWordsFragment().GetSelWords().get(0).get("Spelling"));
	}

	@Test
	public void helpPageOpensAndBackClosesIt()
	{
		startLoggedIn("gus");
		find(R.id.btnHelp).performClick();
		waitFor(() -> isShown(ContainerFragment.GetHelpWordsFragment()), 1000);
		String help = ((TextView) ContainerFragment.GetHelpWordsFragment().getView().findViewById(R.id.txtHelp)).getText().toString();
		assertTrue(help.contains("全选"));
		ContainerFragment.GetHelpWordsFragment().getView().findViewById(R.id.btnBack).performClick();
		waitFor(() -> !isShown(ContainerFragment.GetHelpWordsFragment()), 1000);

		find(R.id.btnHelp).performClick();
		waitFor(() -> isShown(ContainerFragment.GetHelpWordsFragment()), 1000);
		// The back key closes help just as its button does.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> !isShown(ContainerFragment.GetHelpWordsFragment()), 1000);
		assertTrue(isShown(ContainerFragment.GetWordsFragment()));
	}

	private ListView list()
	{
		return (ListView) find(R.id.listWords);
	}

	private ViewGroup strip()
	{
		return (ViewGroup) find(R.id.listWordsPages);
	}

	private String text(int id)
	{
		return ((TextView) find(id)).getText().toString();
	}

	private String stripText(int i)
	{
		return ((TextView) strip().getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
	}

	private View row(int i)
	{
		// Passes no recycled view, so the row is bound from the adapter's current data.
		return list().getAdapter().getView(i, null, list());
	}

	private String rowText(int i, int id)
	{
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	private int rowImage(int i)
	{
		ImageView img = (ImageView) row(i).findViewById(R.id.imgListViewItemLeft);
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	private void tapWord(int i)
	{
		// Both position and id are passed as i.
		list().performItemClick(row(i), i, i);
	}

	/** The message of the app's hint dialog, which must be showing; closes it with its button. */
	private String hint()
	{
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 1000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message and the OK button are found by app ids in the dialog's window.
		String msg = ((TextView) dialog.getWindow().findViewById(R.id.message)).getText().toString();
		dialog.getWindow().findViewById(R.id.btn_ok_only).performClick();
		assertFalse(dialog.isShowing());
		return msg;
	}
}
