package com.mivevex.sqlite;

import java.util.Map;

public class SQLiteDowordsHelper
{
	public static final String LearningRecord = "LearningRecord.sql";
	public static final String MyDictDBName = "MyDict.sql";

	public static boolean AddToMyDict(Map<String, String> word)
	{
		return false;
	}

	public static boolean DelFromMyDict(Map<String, String> word)
	{
		return false;
	}

	public static void AddToLearningRecord(Map<String, String> word, int flag)
	{
	}

	public static String GetCourseTableName(String courseID)
	{
		return "db_table";
	}
}
