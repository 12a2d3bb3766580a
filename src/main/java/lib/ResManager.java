/*
 * Singleton cache keyed by URL with a time limit per entry. Bitmaps are kept in memory in an LRU
 * of 64 entries, while raw bytes are written to a DiskLruCache and found again through a
 * URL-to-key map that exists only in memory. Since that map and all time limits are lost when the
 * process ends, the constructor empties the disk cache on start. getBitmap falls back to the disk
 * bytes when memory has no live bitmap.
 */
package lib;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import lib.cache.DiskLruCache;

//----------------------------------------------------------------
//リソースマネージャ(URLをキーに画像・バイナリを期限付きでキャッシュ)
//  画像はメモリ、バイナリはディスク(DiskLruCache)
//----------------------------------------------------------------
public class ResManager
{
	/**
	 * Created lazily by inst(); the constructor reads Sys.CONTEXT, so Sys.init has to run before
	 * the first inst() call.
	 */
	private static ResManager m_Inst = null;

	// ディスクキャッシュの容量
	private static final long DISK_CACHE_SIZE = 1024 * 1024 * 20;	// 20MB
	// メモリに置く画像の数
	private static final int BITMAP_CACHE_NUM = 64;

	// キャッシュ1件(データと期限)
	private static class Item {
		Object m_Data;		// Bitmap または ディスクのキー
		long m_Limit;		// 期限(ms)
		Item(Object data, long seconds) {
			m_Data = data;
			// The limit is absolute: seconds=60 gives now + 60,000 ms.
			m_Limit = System.currentTimeMillis() + seconds * 1000;
		}
		boolean isValid() {
			// The comparison is strict, so seconds=0 gives an entry that is already invalid when
			// it is checked.
			return System.currentTimeMillis() < m_Limit;
		}
	}

	private File m_Dir;
	private DiskLruCache m_Disk;
	/**
	 * LruCache counts each entry as size 1 unless sizeOf is overridden, so it holds 64 bitmaps and
	 * evicts the least recently used one when a 65th is added.
	 */
	private final LruCache<String, Item> m_BitmapMap = new LruCache<String, Item>(BITMAP_CACHE_NUM);
	/**
	 * Maps a URL to an Item holding the disk key. It is synchronized, but it is not written to
	 * disk and so is empty after a restart.
	 */
	private final Map<String, Item> m_BinaryMap = Collections.synchronizedMap(new HashMap<String, Item>());
	/**
	 * Increased on every setBinary so each write gets a new disk key.
	 */
	private int m_Count = 0;

	/**
	 * synchronized, so two threads calling it at the same time do not build two instances.
	 */
	public static synchronized ResManager inst()
	{
		if (m_Inst == null) {
			m_Inst = new ResManager();
		}
		return m_Inst;
	}

	private ResManager()
	{
		// m_Disk can be null, for example when openCache cannot provide space; every binary method
		// checks for that and does nothing.
		m_Dir = DiskLruCache.getDiskCacheDir(Sys.CONTEXT, "res");
		m_Disk = DiskLruCache.openCache(Sys.CONTEXT, m_Dir, DISK_CACHE_SIZE);
		if (m_Disk != null) {
			// 期限は保存しないので前回のファイルは捨てる
			m_Disk.clearCache();
		}
	}

	// キャッシュ領域が使えるか(空き容量不足ならfalse)
	public boolean isCache()
	{
		return m_Disk != null;
	}

	//----------------------------------------------------------------
	//画像
	//----------------------------------------------------------------
	public Bitmap getBitmap(String url)
	{
		Item item = m_BitmapMap.get(url);
		if (item != null && item.isValid()) {
			return (Bitmap)item.m_Data;
		}
		// Removes an expired bitmap, or does nothing when no bitmap is stored, before the disk
		// fallback.
		m_BitmapMap.remove(url);

		// ディスクのバイナリから作る
		byte[] bin = getBinary(url);
		if (bin != null) {
			// The bitmap decoded from disk is returned without being put into m_BitmapMap.
			// decodeByteArray returns null when the bytes are not an image.
			return BitmapFactory.decodeByteArray(bin, 0, bin.length);
		}
		return null;
	}

	public void setBitmap(String url, Bitmap bitmap, long seconds)
	{
		if (bitmap != null) {
			m_BitmapMap.put(url, new Item(bitmap, seconds));
		}
	}

	//----------------------------------------------------------------
	//バイナリ
	//----------------------------------------------------------------
	public byte[] getBinary(String url)
	{
		Item item = m_BinaryMap.get(url);
		if (item == null || m_Disk == null) {
			return null;
		}
		if (!item.isValid()) {
			delBinary(url);
			return null;
		}
		// The disk key of the stored Item is used, not the URL itself.
		return m_Disk.getByte((String)item.m_Data);
	}

	/**
	 * synchronized so the delete, the counter step and the two puts of one call cannot interleave
	 * with another setBinary.
	 */
	public synchronized void setBinary(String url, byte[] data, long seconds)
	{
		if (m_Disk == null || data == null) return;
		delBinary(url);
		// DiskLruCache は同じキーを上書きしないので書くたびに新しいキー
		String key = Integer.toHexString(url.hashCode()) + "_" + (m_Count++);
		m_Disk.putByte(key, data);
		m_BinaryMap.put(url, new Item(key, seconds));
	}

	public void delBinary(String url)
	{
		// The entry is removed from the map first; the file named by its disk key is then deleted
		// from m_Dir.
		Item item = m_BinaryMap.remove(url);
		if (item != null) {
			new File(DiskLruCache.createFilePath(m_Dir, (String)item.m_Data)).delete();
		}
	}
}
