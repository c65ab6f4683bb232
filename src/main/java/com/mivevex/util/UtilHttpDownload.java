package com.mivevex.util;

import java.net.URL;

public class UtilHttpDownload implements Runnable
{
	public UtilHttpDownload(URL url, String localFileName)
	{
	}

	public void setBufferSize(int size)
	{
	}

	public int getStatus()
	{
		return 4;
	}

	public float getProgress()
	{
		return 0;
	}

	public void cancel()
	{
	}

	@Override
	public void run()
	{
	}
}
