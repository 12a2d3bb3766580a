package lib.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.valvirio.dqxtools_core.ActivityBasea;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  A LRU Disk Cache Replacement Policy Class on Android
 *
 *     LRU(least recently used)のキャッシュ
 *     キーと、ファイルの絶対パスを管理している
 *     絶対パスはキャッシュディレクトリ+キーワード+キーとなる
 */
public abstract class DiskLruCache
{
    // ログ出力タグ
    private static final String TAG = "DiskLruCache";

    // インスタンスによってアクセス順を保持するため
    private static final int INITIAL_CAPACITY = 32;
    private static final float LOAD_FACTOR = 0.75f;

    /**
     * Access-ordered map (third argument true): every get or put moves the key to the end, so
     * iteration starts at the least recently used entry, which flushCache evicts first. Public
     * methods also lock on this map so that each check-then-write sequence runs as one step.
     */
    private final Map<String, String> mLinkedHashMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(INITIAL_CAPACITY, LOAD_FACTOR, true));
    private final File mCacheDir;
    /**
     * flushCache trims once the number of indexed entries goes above 500.
     */
    private final int maxCacheItemSize = 500;
    private long maxCacheByteSize = 1024 * 1024 * 20; // 20MB
    private int cacheSize = 0;
    /**
     * Running byte total. Grows by each new file's length in put(key, path) and shrinks by the
     * evicted file's length in flushCache.
     */
    private int cacheByteSize = 0;

    // バッファサイズ
    private static final int IO_BUFFER_SIZE = 1024;

    // 絶対パスを作成する際に、頭に付けるキーワード
    private static final String CACHE_FILENAME_PREFIX = "cache_";

    // ファイルを圧縮する際の最大削除回数
    private static final int MAX_REMOVALS = 4;

    // 圧縮形式
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

    // 圧縮率
    private int mCompressQuality = 70;

    // キーワードを含むファイルをフィルタリングするためのクラス
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // Only prefixed files count as cache entries, so clearCache leaves any other file in
            // the directory untouched.
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };

    /**
     * コンストラクタ
     * @param cacheDir キャッシュディレクトリを指すFile
     * @param maxByteSize 最大バイトサイズ
     */
    private DiskLruCache(File cacheDir, long maxByteSize) {
        // Private, so only the two nested subclasses can call it; openCache is the entry point.
        // The index starts empty, and files already on disk are indexed lazily by containsKey and
        // get.
        mCacheDir = cacheDir;
        maxCacheByteSize = maxByteSize;
    }

    /**
     * キャッシュを全て削除する
     * @param context
     * @param uniqueName
     */
    public static void clearCache(Context context, String uniqueName) {
        File cacheDir = getDiskCacheDir(context, uniqueName);
        clearCache(cacheDir);
    }

    /**
     * ディレクトリから全てのキャッシュを削除する
     * @param cacheDir 取得するディレクトリ
     */
    private static void clearCache(File cacheDir) {
        if (cacheDir != null) {
            File[] files = cacheDir.listFiles(cacheFileFilter);
            // listFiles returns null when the path is not a directory or cannot be read; there is
            // then nothing to delete. Only files are removed here; the in-memory index and the
            // counters stay as they are.
            if (files == null)
                return;
            for (int i = 0; i < files.length; i++)
                files[i].delete();
        }
    }

    /**
     * take a key and return the cache file path for it
     * @param cacheDir
     * @param key
     * @return
     */
    public static String createFilePath(File cacheDir, String key)
    {
        // The key is used verbatim as part of the file name, so it must be a valid single file
        // name component. For example, key "abc" in /x/cache gives /x/cache/cache_abc.
        String path = cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + key;
        return path;
    }

    /**
     * 上限を超えている間、最も古い項目から最大MAX_REMOVALS件まで削除する
     */
    private void flushCache()
    {
        Map.Entry<String, String> eldestFileEntry;
        File eldestFile;
        long eldestFileSize;
        int count = 0;

        // At most MAX_REMOVALS (4) evictions per call, so one put can leave the cache briefly over
        // a limit; later puts keep trimming. For example, at 503 items the three oldest go,
        // leaving 500.
        while (count < MAX_REMOVALS && (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize)) {
            // The first entry in iteration order is the least recently accessed. Callers already
            // hold the map lock while this iterates.
            eldestFileEntry = mLinkedHashMap.entrySet().iterator().next();
            eldestFile = new File(eldestFileEntry.getValue());
            // The length is read before the delete; after the delete, length() would return 0 and
            // the byte count would never drop.
            eldestFileSize = eldestFile.length();
            mLinkedHashMap.remove(eldestFileEntry.getKey());
            eldestFile.delete();
            cacheSize = mLinkedHashMap.size();
            cacheByteSize -= eldestFileSize;
            count++;
        }
    }

    /**
     * Get a usable cache directory (external if available, internal otherwise).
     *
     * @param context The context to use
     * @param uniqueName A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        !isExternalStorageRemovable() ? getExternalCacheDir(context).getPath() :
                        context.getCacheDir().getPath();

        // uniqueName becomes a subdirectory of the chosen cache root. External storage is used
        // when it is mounted or not removable. The directory is not created here; openCache does
        // that.
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Get the external app cache directory.
     *
     * @param context The context to use
     * @return The external cache dir
     */
    protected static File getExternalCacheDir(Context context) {
        // Chooses the helper by API level: level 5 or above uses PostEclair, anything older uses
        // PreEclair.
        if (Utils.hasEclair()) {
            return DiskLruCachePostEclair.getExternalCacheDir(context);
        } else {
            return DiskLruCachePreEclair.getExternalCacheDir(context);
        }
    }

    /**
     * 使用可能な空き容量を取得する
     * @param f
     * @return
     */
    protected static long getUsableSpace(File f)
    {
        if (Utils.hasEclair()) {
            return DiskLruCachePostEclair.getUsableSpace(f);
        } else {
            return DiskLruCachePreEclair.getUsableSpace(f);
        }
    }

    /**
     * Check if external storage is built-in or removable.
     *
     * @return True if external storage is removable (like an SD card), false
     *         otherwise.
     */
    protected static boolean isExternalStorageRemovable()
    {
        if (Utils.hasEclair()) {
            return DiskLruCachePostEclair.isExternalStorageRemovable();
        } else {
            return DiskLruCachePreEclair.isExternalStorageRemovable();
        }
    }

    // instantiate disk cache through this
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize)
    {
        // mkdir creates only the last path level. A failure is not reported here, but the
        // isDirectory check below catches it.
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        // Returns null unless the directory is usable and its free space is strictly greater than
        // maxByteSize, so callers must handle null. With a 20MB limit, exactly 20MB free is not
        // enough.
        if (cacheDir.isDirectory() && cacheDir.canWrite() && getUsableSpace(cacheDir) > maxByteSize)
        {
            if (Utils.hasEclair())
                return new DiskLruCachePostEclair(cacheDir, maxByteSize);
            else
                return new DiskLruCachePreEclair(cacheDir, maxByteSize);
        }

        return null;
    }

    /**
     * put an item into the cache
     */
    private void put(String key, String path)
    {
        // Records a file that is already on disk. Callers reach this only for keys not yet in the
        // map, so each file's length is added once.
        mLinkedHashMap.put(key, path);
        cacheSize = mLinkedHashMap.size();
        cacheByteSize += new File(path).length();
    }

    private boolean writeBitmapToFile(Bitmap bmp, String filename)
            throws IOException, FileNotFoundException
    {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(filename), ActivityBasea.T);
            // compress returns false when encoding fails; the caller then leaves the key out of
            // the index.
            return bmp.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * バイトデータを書き込む
     */
    private boolean writeByteToFile(byte[] data, String filename )
            throws IOException, FileNotFoundException
    {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(filename), ActivityBasea.T);
            out.write(data);
            out.flush();
            out.close();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // Reports true whenever no exception was thrown; write failures surface as IOException
        // instead.
        return true;
    }

    /**
     * 文字列データを書き込む
     */
    private boolean writeTextToFile(String data, String filename )
            throws IOException, FileNotFoundException
    {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(filename), ActivityBasea.T);
            // getBytes uses the platform default charset; getText decodes with the same default,
            // so the text round-trips on the same device.
            out.write(data.getBytes());
            out.flush();
            out.close();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    /**
     * キャッシュを全て削除する
     */
    public void clearCache()
    {
        synchronized (mLinkedHashMap) {
            clearCache(mCacheDir);
            mLinkedHashMap.clear();
            cacheSize = 0;
            cacheByteSize = 0;
        }
    }

    /**
     * キーに指定したデータが存在するか
     * @param key キーとなる文字列
     */
    public boolean containsKey(String key)
    {
        // A file left on disk but not yet indexed, for example from an earlier instance, is
        // indexed here and counts as present.
        if (!mLinkedHashMap.containsKey(key))
        {
            String path = createFilePath(mCacheDir, key);
            if (new File(path).exists())
                put(key, path);
            else
                return false;
        }

        return true;
    }

    /**
     * キーに指定した画像があれば取得する
     * @param key キーとなる文字列
     * @return 画像データ
     */
    public Bitmap get(String key)
    {
        // Held across the lookup and the possible put, so two threads cannot index the same file
        // twice.
        synchronized (mLinkedHashMap) {
            // Check if key exists in hashtable
            // If it exists, grab the file's absolute path
            // and decodeBitmap from that
            // リストにデータがあるか
            try {
                // On this access-ordered map, the lookup itself marks the key as most recently
                // used, even if decoding then fails.
                final String cachedLocation = mLinkedHashMap.get(key);
                // リストに位置情報が存在するか
                if (cachedLocation != null) {
                    // decodeFile returns null when the file is gone or is not a decodable image;
                    // callers see the same null as a miss.
                    final Bitmap bmp = BitmapFactory.decodeFile(cachedLocation);
                    return bmp;
                } else {
                    // If file does not exist on disk, return null
                    final String existingFile = createFilePath(mCacheDir, key);
                    if (!new File(existingFile).exists()) {
                        return null;
                    }

                    // Otherwise, add to hashtable, decodeBitmap from disk, and return
                    put(key, existingFile);
                    final Bitmap bitmap = BitmapFactory.decodeFile(existingFile);
                    return bitmap;
                }
            } catch (Exception ex) {
                // Any exception while decoding results in null.
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 画像バイトデータとして取得
     * @param key
     * @return
     */
    public byte[] getByte(String key)
    {
        synchronized (mLinkedHashMap)
        {
            // Check if key exists in hashtable
            // If it exists, grab the file's absolute path
            // and read from that
            final String cachedLocation = mLinkedHashMap.get(key);
            // Only indexed keys are read. Unlike get, this does not look for unindexed files on
            // disk, so call containsKey first to pick up files from an earlier run.
            if (cachedLocation != null)
            {
                try {
                    // ファイルロード
                    InputStream in = new BufferedInputStream(new FileInputStream(cachedLocation), IO_BUFFER_SIZE);
                    // The buffer is sized from available(), which for a freshly opened local file
                    // is its remaining length.
                    byte[] b = new byte[in.available()];
                    in.read(b);
                    in.close();

                    return b;
                } catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * 文字列データとして取得
     * @param key
     * @return
     */
    public String getText(String key)
    {
        synchronized (mLinkedHashMap)
        {
            // Check if key exists in hashtable
            // If it exists, grab the file's absolute path
            // and read from that
            final String cachedLocation = mLinkedHashMap.get(key);
            if (cachedLocation != null)
            {
                try {
                    // ファイルロード
                    InputStream in = new BufferedInputStream(new FileInputStream(cachedLocation), IO_BUFFER_SIZE);
                    byte[] b = new byte[in.available()];
                    in.read(b);
                    in.close();

                    // Decoded with the platform default charset, matching writeTextToFile.
                    String text = new String(b);
                    return text;
                } catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * put an item into our cache.
     * The bitmap is compressed with the current compress parameters.
     */
    public void put(String key, Bitmap value) {
        synchronized (mLinkedHashMap) {
            // An indexed key is never overwritten; a second put with the same key does nothing. A
            // file that exists on disk but is not yet indexed is overwritten.
            if (mLinkedHashMap.get(key) == null) {
                try {
                    final String file = createFilePath(mCacheDir, key);
                    // The key is indexed only after the write succeeds. Eviction runs afterwards,
                    // so the new file counts toward the limits; as the most recent entry, it is
                    // evicted last.
                    if (writeBitmapToFile(value, file)) {
                        put(key, file);
                        flushCache();
                    }
                } catch (final FileNotFoundException e) {
                    Log.e(TAG, "Error in put: " + e.getMessage());
                } catch (final IOException e) {
                    Log.e(TAG, "Error in put: " + e.getMessage());
                }
            }
        }
    }

    /**
     * byte書きこみ
     * @param name
     * @param data
     */
    public void putByte(String name, byte[] data)
    {
        synchronized (mLinkedHashMap)
        {
            if (mLinkedHashMap.get(name) == null)
            {
                try {
                    final String file = createFilePath(mCacheDir, name);
                    if (writeByteToFile(data, file))
                    {
                        put(name, file);
                        flushCache();
                    }
                } catch (final FileNotFoundException e) {
                    Log.e(TAG, "Error in put: " + e.getMessage());
                } catch (final IOException e) {
                    Log.e(TAG, "Error in put: " + e.getMessage());
                }
            }
        }
    }

    /**
     * テキスト書きこみ
     * @param name
     * @param data
     */
    public void putText(String name, String data)
    {
        synchronized (mLinkedHashMap)
        {
            if (mLinkedHashMap.get(name) == null)
            {
                try {
                    final String file = createFilePath(mCacheDir, name);
                    if (writeTextToFile(data, file))
                    {
                        put(name, file);
                        flushCache();
                    }
                } catch (final FileNotFoundException e) {
                    Log.e(TAG, "Error in put: " + e.getMessage());
                } catch (final IOException e) {
                    Log.e(TAG, "Error in put: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 圧縮時のパラメータを設定する
     * @param format 圧縮形式
     * @param quality 圧縮率
     */
    public void setCompressParams(Bitmap.CompressFormat format, int quality) {
        // The quality goes from 0 to 100, as in Bitmap.compress, and is ignored for lossless
        // formats such as PNG. Affects only later puts; files already written keep their format.
        mCompressFormat = format;
        mCompressQuality = quality;
    }

    /**
     * Post Eclair のDiskLruCache
     */
    public static class DiskLruCachePostEclair extends DiskLruCache
    {

        /**
         * 初期化
         * @param cacheDir
         * @param maxByteSize
         */
        public DiskLruCachePostEclair(File cacheDir, long maxByteSize) {
            super(cacheDir, maxByteSize);
        }

        /**
         * Get the external app cache directory.
         *
         * @param context The context to use
         * @return The external cache dir
         */
        @TargetApi(8)
        protected static File getExternalCacheDir(Context context)
        {
            // Context.getExternalCacheDir exists from API 8 and returns null when external storage
            // is unavailable. In that case the path is built by hand below.
            if ( Utils.hasFroyo() )
            {
                File externalCacheDir = context.getExternalCacheDir();
                if (externalCacheDir != null) {
                    return externalCacheDir;
                }
            }

            // For package "com.example" this gives <external
            // root>/Android/data/com.example/cache/.
            String path = "/Android/data/" + context.getPackageName() + "/cache/";
            File cacheFile = new File(Environment.getExternalStorageDirectory().getPath()
                            + path);
            return cacheFile;
        }

        @TargetApi(9)
        protected static long getUsableSpace(File f)
        {
            if (Utils.hasGingerbread())
                return f.getUsableSpace();

            final StatFs stats = new StatFs(f.getPath());
            // Cast to long before multiplying to avoid int overflow: 4096 × 1,000,000 blocks =
            // 4,096,000,000, which is above the int maximum.
            return (long) stats.getBlockSize() * stats.getAvailableBlocks();
        }

        /**
         * Check if external storage is built-in or removable.
         *
         * @return True if external storage is removable (like an SD card), false
         *         otherwise.
         */
        @TargetApi(9)
        protected static boolean isExternalStorageRemovable()
        {
            if (Utils.hasGingerbread()) {
                return Environment.isExternalStorageRemovable();
            }

            // Before API 9 the platform cannot tell, so storage is treated as removable.
            // getDiskCacheDir then uses external storage only while it is mounted.
            return true;
        }
    }

    /**
     * Pre-Eclair のDiskLruCache
     */
    public static class DiskLruCachePreEclair extends DiskLruCache
    {
        /**
         * 初期化
         * @param cacheDir
         * @param maxByteSize
         */
        public DiskLruCachePreEclair(File cacheDir, long maxByteSize)
        {
            super(cacheDir, maxByteSize);
        }

        /**
         * Get the external app cache directory.
         *
         * @param context The context to use
         * @return The external cache dir
         */
        protected static File getExternalCacheDir(Context context) {
            String path = "/Android/data/" + context.getPackageName() + "/cache/";
            File cacheFile = new File(Environment.getExternalStorageDirectory()
                    .getPath()
                    + path);
            return cacheFile;
        }

        protected static long getUsableSpace(File f)
        {
            final StatFs stats = new StatFs(f.getPath());
            return (long) stats.getBlockSize() * stats.getAvailableBlocks();
        }

        /**
         * Check if external storage is built-in or removable.
         *
         * @return True if external storage is removable (like an SD card), false
         *         otherwise.
         */
        protected static boolean isExternalStorageRemovable()
        {
            // Always treated as removable, with the same effect as the pre-API-9 branch of
            // PostEclair.
            return true;
        }
    }
}
