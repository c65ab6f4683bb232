package com.mivevex.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Map;

/**
 * The word book (MyDictDBName) and the learning record (LearningRecord): databases with the same
 * db_table as Dow1.sql, made on first use by AssetsDatabaseManager. A word is one row of a
 * db_table as a map of its columns; WordID tells words apart.
 */
public class SQLiteDowordsHelper
{
	private static final String LOG_TAG = "SQLiteDowordsHelper";

	public static final String LearningRecord = "LearningRecord.sql";
	public static final String MyDictDBName = "MyDict.sql";

	// reserved keeps one decimal digit per practice (1000 follow, 100 speak, 10 meaning, 1 spell),
	// set in every database that holds the word, so the words panel marks it too.
	private static final String[] RECORD_DB_NAMES = {LearningRecord, "Dow1.sql", MyDictDBName};

	/**
	 * True when the word is in the word book afterwards; a word already there is not added again.
	 */
	public static boolean AddToMyDict(Map<String, String> word)
	{
		try
		{
			SQLiteDatabase db = AssetsDatabaseManager.getManager().getDatabase(MyDictDBName);
			if (!hasWord(db, word))
			{
				db.insertOrThrow("db_table", null, toValues(word, word.get("reserved")));
			}
			return true;
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "AddToMyDict: " + e);
			return false;
		}
	}

	public static boolean DelFromMyDict(Map<String, String> word)
	{
		try
		{
			SQLiteDatabase db = AssetsDatabaseManager.getManager().getDatabase(MyDictDBName);
			return db.delete("db_table", "WordID=?", new String[]{word.get("WordID")}) > 0;
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "DelFromMyDict: " + e);
			return false;
		}
	}

	/**
	 * Puts the word in the learning record once and sets the flag's digit of reserved.
	 */
	public static void AddToLearningRecord(Map<String, String> word, int flag)
	{
		try
		{
			AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
			SQLiteDatabase record = mg.getDatabase(LearningRecord);
			if (!hasWord(record, word))
			{
				record.insertOrThrow("db_table", null, toValues(word, "0"));
			}

			for (String name : RECORD_DB_NAMES)
			{
				mg.getDatabase(name).execSQL("update db_table set reserved=reserved+? where reserved/?%10=0 and WordID=?",
						new Object[]{flag, flag, word.get("WordID")});
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "AddToLearningRecord: " + e);
		}
	}

	/**
	 * The view in Dow1.sql that numbers a course's words from 0 in its column count, for example
	 * course_52, or course_n1 for course -1.
	 */
	public static String GetCourseTableName(String courseID)
	{
		return "course_" + courseID.replace("-", "n");
	}

	private static boolean hasWord(SQLiteDatabase db, Map<String, String> word)
	{
		Cursor c = db.rawQuery("select ID from db_table where WordID=?", new String[]{word.get("WordID")});
		boolean has = c.moveToNext();
		c.close();
		return has;
	}

	private static ContentValues toValues(Map<String, String> word, String reserved)
	{
		ContentValues values = new ContentValues();
		values.put("WordID", word.get("WordID"));
		values.put("CourseID", word.get("CourseID"));
		values.put("Spelling", word.get("Spelling"));
		values.put("Phonics_usa", word.get("Phonics_usa"));
		values.put("Phonice_eng", word.get("Phonice_eng"));
		values.put("ExPlanation_CH", word.get("ExPlanation_CH"));
		values.put("reserved", reserved);
		return values;
	}
}
