package com.mivevex.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's databases by name, each once: a database shipped in assets (Dow1.sql) is copied
 * to the database folder the first time; any other name (the learning record, the word book) is
 * made there empty, with the same db_table.
 */
public class AssetsDatabaseManager
{
	private static final String LOG_TAG = "AssetsDatabaseManager";

	private static final String SQL_CREATE_TABLE = "create table if not exists db_table (ID integer primary key, "
			+ "WordID integer, CourseID integer, Spelling text, Phonics_usa text, Phonice_eng text, "
			+ "ExPlanation_CH text, reserved integer default 0)";

	private static AssetsDatabaseManager sManager = null;

	private Context mContext;
	private Map<String, SQLiteDatabase> mDatabases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context)
	{
		mContext = context;
	}

	public static void initManager(Context context)
	{
		if (sManager == null)
		{
			sManager = new AssetsDatabaseManager(context);
		}
	}

	public static AssetsDatabaseManager getManager()
	{
		return sManager;
	}

	// Called from the main thread and from worker threads alike.
	public synchronized SQLiteDatabase getDatabase(String name)
	{
		SQLiteDatabase db = mDatabases.get(name);
		if (db != null)
		{
			return db;
		}

		File file = mContext.getDatabasePath(name);
		if (!file.exists())
		{
			file.getParentFile().mkdirs();
			copyAsset(name, file);
		}

		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL(SQL_CREATE_TABLE);
		mDatabases.put(name, db);
		return db;
	}

	private void copyAsset(String name, File file)
	{
		try
		{
			InputStream in = mContext.getAssets().open(name);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		}
		catch (FileNotFoundException e)
		{
			// Not shipped in assets: openOrCreateDatabase makes it empty.
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "copy " + name + " failed: " + e);
			file.delete();
		}
	}
}
