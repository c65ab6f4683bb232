/*
 * Fetches one URL over HTTP into a local file and exposes volatile status and byte counts, so
 * another thread can poll progress and ask for cancellation. run() does the whole transfer and is
 * the only writer of the size and the count. cancel() only changes the status, which the copy loop
 * checks before each read.
 */
package com.mivevex.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a local file when run() runs (on a thread of the caller's); the caller
 * polls getStatus() and getProgress().
 */
public class UtilHttpDownload implements Runnable
{
	private static final String LOG_TAG = "UtilHttpDownload";

	// 状态，调用者读取的值
	public static final int DOWNLOADING = 0;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;

	private URL mUrl;
	private String mLocalFileName;
	private int mBufferSize = 1024;
	/**
	 * Starts as DOWNLOADING, so a task that has not run yet also reads as downloading.
	 */
	private volatile int mStatus = DOWNLOADING;
	/**
	 * -1 until the response arrives, and it stays -1 when the server sends no length.
	 */
	private volatile long mSize = -1;
	private volatile long mDownloaded = 0;

	public UtilHttpDownload(URL url, String localFileName)
	{
		mUrl = url;
		mLocalFileName = localFileName;
	}

	public void setBufferSize(int size)
	{
		mBufferSize = size;
	}

	public int getStatus()
	{
		return mStatus;
	}

	// 已下载的百分比
	public float getProgress()
	{
		// Percent from 0 to 100, for example 512 of 2048 bytes gives 25.0; with an unknown or zero
		// size it stays 0.
		return mSize > 0 ? (float) mDownloaded / mSize * 100 : 0;
	}

	public void cancel()
	{
		mStatus = CANCELLED;
	}

	@Override
	public void run()
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
			// Any status but 200 ends the task as ERROR before the local file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.e(LOG_TAG, mUrl + ": " + connection.getResponseCode());
				mStatus = ERROR;
				return;
			}
			mSize = connection.getContentLength();

			InputStream stream = connection.getInputStream();
			OutputStream file = new FileOutputStream(mLocalFileName);
			try
			{
				byte[] buffer = new byte[mBufferSize];
				int read;
				// The status is checked before every read, so cancel() stops the copy after at
				// most one more buffer.
				while (mStatus == DOWNLOADING && (read = stream.read(buffer)) != -1)
				{
					file.write(buffer, 0, read);
					mDownloaded += read;
				}
			}
			finally
			{
				file.close();
				stream.close();
			}
			// Still DOWNLOADING means the stream reached its end; any other status means cancel()
			// stopped the loop.
			if (mStatus == DOWNLOADING)
			{
				mStatus = COMPLETE;
			}
			else
			{
				// 取消的下载不留文件
				new File(mLocalFileName).delete();
			}
		}
		catch (Exception e)
		{
			// Connection, read and write failures all end as ERROR.
			Log.e(LOG_TAG, e.toString());
			mStatus = ERROR;
		}
	}
}
