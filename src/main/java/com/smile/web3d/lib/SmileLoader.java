/*
 * Reads a whole asset into a byte array in 16 KB chunks, using the Resources stored by
 * SetResources; a read error is logged and gives null.
 */
package com.smile.web3d.lib;

import android.content.res.Resources;

import com.valvirio.dqxtools_core.ActivityBasea;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lib.Sys;

/**
 * Reads model archives bundled with the app (assets) through the Resources set by SetResources.
 */
public class SmileLoader
{
    /**
     * Stays null until SetResources runs; loadStaticResource would then fail with a
     * NullPointerException, which the IOException handler does not catch.
     */
    private static Resources s_Resources = null;

    static
    {
    	ActivityBasea.a();
    }

    //リソースを設定します (must be called before loadStaticResource)
    public static void SetResources(Resources resources)
    {
    	s_Resources = resources;
    }

    //同梱のファイルを読み込みます (null when it cannot be read)
    public static byte[] loadStaticResource(String fileName)
    {
    	try
    	{
    		InputStream in = s_Resources.getAssets().open(fileName);
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		byte[] buffer = new byte[16384];
    		int len;
    		// read returns -1 at the end of the stream, which ends the loop.
    		while ((len = in.read(buffer)) >= 0)
    		{
    			out.write(buffer, 0, len);
    		}
    		in.close();
    		return out.toByteArray();
    	}
    	catch (IOException e)
    	{
    		Sys.LogWarning("SmileAndroidViewer", "cannot read " + fileName);
    		return null;
    	}
    }
}
