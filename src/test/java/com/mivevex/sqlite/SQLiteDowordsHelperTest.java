/*
 * Checks the learning record: one selected word, recorded under several practice codes, changes
 * each course count by at most one, and the word list marks it once the panel is shown again.
 */
package com.mivevex.sqlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.mivevex.AppTestBase;
import com.mivevex.ContainerFragment;
import com.mivevex.R;
import com.mivevex.items.WordsFragment;

import java.util.Map;

import org.junit.Test;

public class SQLiteDowordsHelperTest extends AppTestBase
{
	@Test
	public void learningRecordKeepsEachWordOnceWithOneDigitPerPractice()
	{
		startLoggedIn("hal");
		WordsFragment words = ContainerFragment.GetWordsFragment();
		// Made on first use: empty, but queried like the others.
		assertEquals(0, words.GetCourseWordCount(-100));
		assertEquals(0, words.GetCourseWordCount(-2000));

		ListView list = (ListView) find(R.id.listWords);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Map<String, String> book = words.GetSelWords().get(0);

		// As the meaning practice (twice) and the spell practice record it.
		SQLiteDowordsHelper.AddToLearningRecord(book, 10);
		SQLiteDowordsHelper.AddToLearningRecord(book, 10);
		SQLiteDowordsHelper.AddToLearningRecord(book, 1);
		// Refreshes the counts the words fragment reports before they are read.
		ContainerFragment.self().onLearningUpdate();

		// Codes 10, 10 and 1 leave one each under -2001, -2005 and -2006, despite the repeated 10,
		// and none under -2003 or -2004.
		assertEquals(1, words.GetCourseWordCount(-2001));
		assertEquals(1, words.GetCourseWordCount(-2005));
		assertEquals(1, words.GetCourseWordCount(-2006));
		assertEquals(0, words.GetCourseWordCount(-2003));
		assertEquals(0, words.GetCourseWordCount(-2004));

		// The words panel marks the practised word when it shows again.
		ContainerFragment.ShowFragment(words, false);
		waitFor(() -> words.isHidden(), 1000);
		ContainerFragment.ShowFragment(words, true);
		waitFor(() -> !words.isHidden(), 1000);
		// Row 1, the recorded word, gets the pushed ring, and row 0 keeps the plain one.
		assertEquals(R.drawable.bg_ring_num_push, ringOf(list, 1));
		assertEquals(R.drawable.bg_ring_num, ringOf(list, 0));
	}

	private static int ringOf(ListView list, int i)
	{
		TextView num = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textNum);
		return shadowOf(num.getBackground()).getCreatedFromResId();
	}
}
