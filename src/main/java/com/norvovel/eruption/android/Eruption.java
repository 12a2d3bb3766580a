/*
 * Sets up the library's global state. mc_start first calls Graphics3D.stereoSyncFinish and records
 * whether telephony info looks like an emulator. It then loads the JNI library from the app's lib
 * directory, falling back to an asset-extracted copy and then the system path. Only after a
 * successful load does it query native stereo support and choose direct buffers by SDK level.
 * Package-private accessors read these static flags, while setLocal and resetLocal toggle
 * local_method independently.
 */
package com.norvovel.eruption.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Eruptionクラスは本ライブラリに必須のグローバル設定を行うクラスです。<br>
 */
public final class Eruption {
	private static final String libname = "mc_eruption_lv2_for_android_jni";
	private static final String localname = "lib" + libname + ".so";
	private static boolean local_method = false;

	private static boolean mStereoHard = false;

	private static boolean mUseDirectBuffer = false;

	/**
	 * Holds one of the LIBLOAD_CHECK codes and stays NONE until _checkTelephonyInfo runs.
	 */
	private static int mIsEmulator = -2;

	// 0:false 1:true -1:error -2:none
	private static final int LIBLOAD_CHECK_FALSE = 0;
	private static final int LIBLOAD_CHECK_TRUE = 1;
	private static final int LIBLOAD_CHECK_ERROR = -1;
	private static final int LIBLOAD_CHECK_NONE = -2;
	static int[] ex = new int[1];

	private static native boolean NtvCheckStereoHard(Object context);

	/**
	 * Telephonyのデバイス情報を取得し、エミュレータかどうかを判定する。
	 * 
	 * @param context
	 *            Contextオブジェクト
	 * 
	 */
	private static final void _checkTelephonyInfo(Context context) {
		final TelephonyManager manager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));

		// Preset to ERROR so that a null manager or a throwing call leaves that code rather than a
		// stale value.
		mIsEmulator = LIBLOAD_CHECK_ERROR;
		if (manager != null) {
			try {
				String version = manager.getDeviceSoftwareVersion();
				// A null software version is taken to mean an emulator (TRUE), and any string to
				// mean a real device (FALSE).
				mIsEmulator = (version == null) ? LIBLOAD_CHECK_TRUE
						: LIBLOAD_CHECK_FALSE;
			} catch (Throwable t) {
			}
		}
	}

	private static final boolean _local_lib_load(Context context) {
		// アプリのlibディレクトリから読み込み、失敗した場合はassetsからコピーして読み込む
		ApplicationInfo appInfo = context.getApplicationInfo();
		if (appInfo == null) {
			return false;
		}

		try {
			System.load(appInfo.dataDir + "/lib/" + localname);
			Log.i("ERUPTION_JNI", "Loaded " + libname + "(local:/lib/armeabi)");
		} catch (UnsatisfiedLinkError e) {
			// The fallback copies the asset into app-private file storage in 16384-byte chunks,
			// loads it from there, then deletes the copy.
			try {
				InputStream in = context.getAssets().open(localname);
				byte[] b = new byte[16384];
				int i = 0;
				FileOutputStream out = context.openFileOutput(localname,
						Context.MODE_WORLD_READABLE);
				// read returns -1 at end of stream, which ends the loop.
				while ((i = in.read(b)) >= 0)
					out.write(b, 0, i);
				in.close();
				out.close();

				File file = context.getFileStreamPath(localname);
				System.load(file.getAbsolutePath());
				Log.i("ERUPTION_JNI", "Loaded " + libname + "(local:/assets)");
				file.delete();
			} catch (Throwable t) {
				Log.w("ERUPTION_JNI", "WARNING: Could not load (local)"
						+ libname);
				return false;
			}
		} catch (Throwable t) {
			Log.w("ERUPTION_JNI", "WARNING: Could not load (local)" + libname);
			return false;
		}
		return true;
	}

	static final boolean isEnabledStereoHard() {
		return mStereoHard;
	}

	static final boolean isLocal() {
		return local_method;
	}

	/**
	 * ライブラリの初期化を行う。<br>
	 * ネイティブライブラリを読み込み、ステレオ対応ハードの有無と直接バッファの使用可否を設定する。<br>
	 * 
	 * @param context
	 *            Contextオブジェクト
	 * 
	 */
	public static final void mc_start(Context context) {
		Graphics3D.stereoSyncFinish();
		_checkTelephonyInfo(context);

		// If the system load also fails, the method returns early and leaves mStereoHard and
		// mUseDirectBuffer unchanged.
		if (_local_lib_load(context) == false) {
			try {
				System.loadLibrary(libname);
				Log.i("ERUPTION_JNI", "Loaded" + libname + "(/system/lib)");
			} catch (Throwable t) {
				Log.w("ERUPTION_JNI", "WARNING: Could not load (system)"
						+ libname);
				return;
			}
		}

		// This must follow a successful load, since the native method is unbound until then.
		mStereoHard = NtvCheckStereoHard(context);

		if (Build.VERSION.SDK_INT >= 8) {
			// SDK8(FROYO)以降であれば、常に直接バッファに変更
			mUseDirectBuffer = true;
		} else {
			mUseDirectBuffer = false;
		}
	}

	static final void resetLocal() {
		local_method = false;
	}

	static final void setLocal() {
		local_method = true;
	}

	static final boolean useDirectBuffer() {
		return mUseDirectBuffer;
	}
}
