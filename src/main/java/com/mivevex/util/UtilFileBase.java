/*
 * Static helpers that move bytes onto the device's storage: unZip unpacks a zip archive below a
 * folder, and CopyAssetToSDCard copies an app asset to a path. Both hand their streams to one
 * buffered copy that closes them when it ends or fails. GetFISFromEncodeFile only opens a file by
 * name for reading.
 */
package com.mivevex.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UtilFileBase
{
	private static final String LOG_TAG = "UtilFileBase";

	public static FileInputStream GetFISFromEncodeFile(String fileName) throws IOException
	{
		return new FileInputStream(fileName);
	}

	/**
	 * Unpacks every entry of the zip file below folder (which ends with "/"), keeping the entries'
	 * paths. False when the zip can't be read or a file can't be written.
	 */
	public static boolean unZip(String zipFile, String folder)
	{
		try
		{
			ZipFile zip = new ZipFile(zipFile);
			try
			{
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements())
				{
					ZipEntry entry = entries.nextElement();
					// The entry name is appended to folder as it is, so entry "a/b.txt" under
					// "out/" becomes "out/a/b.txt".
					File file = new File(folder + entry.getName());
					if (entry.isDirectory())
					{
						file.mkdirs();
						continue;
					}
					// Parent folders are made here because a zip need not list a directory entry
					// before the files in it.
					file.getParentFile().mkdirs();
					copy(zip.getInputStream(entry), new FileOutputStream(file));
				}
			}
			finally
			{
				// Closing in finally releases the archive even when a write fails; the IOException
				// still reaches the catch below.
				zip.close();
			}
			return true;
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, e.toString());
			return false;
		}
	}

	// 从assets拷贝文件到SD卡，已存在且不覆盖时不拷贝
	public static void CopyAssetToSDCard(Context context, String assetName, String path, boolean overwrite) throws IOException
	{
		File file = new File(path);
		// An existing file is kept unless overwrite is true; a missing file is always written.
		if (file.exists() && !overwrite)
		{
			return;
		}
		copy(context.getAssets().open(assetName), new FileOutputStream(file));
	}

	/**
	 * Streams in to out through an 8 KB buffer until end of stream; both streams are closed
	 * whether or not the copy fails, so callers give up both.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 only at end of stream; a short read writes just the bytes read.
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}
}
