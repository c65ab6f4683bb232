package com.mivevex.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AssetsDatabaseManager
{
	private static AssetsDatabaseManager sManager = null;

	public static void initManager(Context context)
	{
		sManager = new AssetsDatabaseManager();
	}

	public static AssetsDatabaseManager getManager()
	{
		return sManager;
	}

	public SQLiteDatabase getDatabase(String name)
	{
		return null;
	}
}
