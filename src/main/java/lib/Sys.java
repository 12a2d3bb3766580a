/*
 * Static helpers for the whole app: the application context, logging that only runs when
 * Def.DEV_MODE is set, toasts, and typed reads and writes to one private SharedPreferences file.
 * Objects are saved by Java serialization as a Base64 string under the key type name + "_" + enum
 * constant name. Everything that uses CONTEXT needs init to have run first.
 */
package lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import main.Data;
import main.Def;

//----------------------------------------------------------------
//システム(ログ、プライベート保存領域)
//----------------------------------------------------------------
public class Sys
{
	// アプリケーションのコンテキスト
	public static Context CONTEXT = null;

	// 保存ファイル名
	private static final String PREF_NAME = "dqxtools";

	public static void init(Activity a)
	{
		// The application context is stored instead of the Activity, so the static reference stays
		// valid after that activity is gone.
		CONTEXT = a.getApplicationContext();
	}

	public static boolean isDebug()
	{
		return Def.DEV_MODE;
	}

	//----------------------------------------------------------------
	//ログ(デバッグ時のみ)
	//----------------------------------------------------------------
	public static void LogDebug(String tag, String msg)
	{
		// String.valueOf turns a null message into "null", so Log is never called with null. The
		// same applies to the other log methods.
		if (isDebug()) Log.d(tag, String.valueOf(msg));
	}

	public static void LogError(String tag, String msg)
	{
		if (isDebug()) Log.e(tag, String.valueOf(msg));
	}

	public static void LogInfo(String tag, String msg)
	{
		if (isDebug()) Log.i(tag, String.valueOf(msg));
	}

	public static void LogVerbose(String tag, String msg)
	{
		if (isDebug()) Log.v(tag, String.valueOf(msg));
	}

	public static void LogWarning(String tag, String msg)
	{
		if (isDebug()) Log.w(tag, String.valueOf(msg));
	}

	// トースト表示
	public static void Msg(String msg)
	{
		// Needs CONTEXT, so it cannot be called before init.
		Toast.makeText(CONTEXT, msg, Toast.LENGTH_SHORT).show();
	}

	//----------------------------------------------------------------
	//プライベート保存領域
	//----------------------------------------------------------------
	private static SharedPreferences getPref()
	{
		// All reads and writes go to the same private file named by PREF_NAME.
		return CONTEXT.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String loadDataPrv(String key, String def)
	{
		return getPref().getString(key, def);
	}

	public static boolean loadDataPrv(String key, boolean def)
	{
		return getPref().getBoolean(key, def);
	}

	public static int loadDataPrv(String key, int def)
	{
		return getPref().getInt(key, def);
	}

	public static long loadLongDataPrv(String key, long def)
	{
		return getPref().getLong(key, def);
	}

	public static void saveDataPrv(String key, String value)
	{
		// commit writes synchronously and returns a success flag, which is not checked here.
		getPref().edit().putString(key, value).commit();
	}

	public static void saveDataPrv(String key, boolean value)
	{
		getPref().edit().putBoolean(key, value).commit();
	}

	public static void saveDataPrv(String key, int value)
	{
		getPref().edit().putInt(key, value).commit();
	}

	public static void saveLongDataPrv(String key, long value)
	{
		getPref().edit().putLong(key, value).commit();
	}

	public static void clearDataPrv()
	{
		getPref().edit().clear().commit();
	}

	//----------------------------------------------------------------
	//オブジェクト保存(シリアライズしてBase64文字列で保存)
	//----------------------------------------------------------------
	private static void saveObjectPrv(String key, Serializable obj)
	{
		try {
			// The object graph is serialized into memory, then stored as a Base64 string.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.close();
			// NO_WRAP keeps the encoded text on one line and must match the flag used when
			// decoding. If any step throws, nothing is written and the older value stays.
			saveDataPrv(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			LogError("Sys", "save " + key + ": " + e);
		}
	}

	private static Object loadObjectPrv(String key)
	{
		String text = loadDataPrv(key, (String)null);
		if (text == null) return null;
		try {
			// Deserialization fails, for example when a stored class's serialVersionUID no longer
			// matches; the catch then treats the value as not saved.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			// 読めない場合は未保存とみなす
			LogError("Sys", "load " + key + ": " + e);
			return null;
		}
	}

	// 保存した保管場所(無ければ郵便局)
	public static Data.StorageData loadStorageDataPrv(Def.SaveStorageType type)
	{
		Data.StorageData data = loadNoPostStorageDataPrv(type);
		// m_Type 0 is treated as "nothing saved", which also covers a fresh StorageData returned
		// by the method below.
		if (data.m_Type == 0) {
			data.setPostOffice();
		}
		return data;
	}

	// 保存した保管場所(無ければ未設定のもの)
	public static Data.StorageData loadNoPostStorageDataPrv(Def.SaveStorageType type)
	{
		// The key is "StorageData_" plus the enum constant name. Renaming a SaveStorageType
		// constant therefore makes data saved under the old name unreachable.
		Object obj = loadObjectPrv("StorageData_" + type.name());
		if (obj instanceof Data.StorageData) {
			return (Data.StorageData)obj;
		}
		// Neither null nor an object of another class is returned; both cases give a new
		// StorageData.
		return new Data.StorageData();
	}

	public static void saveStorageDataPrv(Data.StorageData data, Def.SaveStorageType type)
	{
		saveObjectPrv("StorageData_" + type.name(), data);
	}

	// 保存した大陸(無ければ無効なもの)
	public static Data.ContinentData loadContinentDataPrv(Def.SaveContinentType type)
	{
		Object obj = loadObjectPrv("ContinentData_" + type.name());
		if (obj instanceof Data.ContinentData) {
			return (Data.ContinentData)obj;
		}
		return new Data.ContinentData();
	}

	public static void saveContinentDataPrv(Data.ContinentData data, Def.SaveContinentType type)
	{
		saveObjectPrv("ContinentData_" + type.name(), data);
	}
}
