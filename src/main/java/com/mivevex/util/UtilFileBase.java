package com.mivevex.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;

public class UtilFileBase
{
	public static FileInputStream GetFISFromEncodeFile(String fileName) throws IOException
	{
		return new FileInputStream(fileName);
	}

	public static boolean unZip(String zipFile, String folder)
	{
		return false;
	}

	public static void CopyAssetToSDCard(Context context, String assetName, String path, boolean overwrite)
	{
	}
}
