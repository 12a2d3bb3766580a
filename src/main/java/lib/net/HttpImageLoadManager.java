/*
 * Queues image requests and serves them one at a time on a background AsyncTask. addTask appends a
 * TaskData under m_lock and starts a worker if none is running. The worker takes entries from the
 * front of the list and asks each listener whether the address is still wanted. It then tries
 * ResManager first, downloads through HttpRequest only on a miss, stores the decoded bitmap and
 * raw bytes back into ResManager, and calls the listener. Listeners are held weakly, and the
 * worker clears m_taskExec once the list is empty so the next addTask starts a new worker.
 */
package lib.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib.ResManager;
import lib.Sys;

import org.json.JSONException;

//----------------------------------------------------------------
//通信マネージャ（単体）
public class HttpImageLoadManager
{
    /**
     * Returns the shared instance created when the class loads; the constructor is public, so
     * other instances can still be made.
     */
    public static HttpImageLoadManager inst()
    {
        return m_inst;
    }
    static HttpImageLoadManager m_inst = new HttpImageLoadManager();
    /**
     * Static, so one lock guards every m_taskList access made by addTask, clear and the worker
     * thread.
     */
    static Object m_lock = new Object();

    public HttpImageLoadManager()
    {
    }

    //---------------------------
    // タスク
    //---------------------------
    public List<TaskData> m_taskList = new ArrayList<TaskData>();
    /**
     * The running worker, or null when idle; addTask starts a worker only while this is null, and
     * the worker sets it back to null just before it exits.
     */
    MyAsyncTask m_taskExec = null;
    class TaskData
    {
        String           m_address;         //アドレス
        long             m_CacheTime;       //キャッシュタイム
        /**
         * A weak reference, so a queued request does not keep its listener alive; once the
         * listener is collected, the worker drops the task without a callback.
         */
        WeakReference<OnHttpResult> m_OnResult;
        public TaskData(String address, long cacheTime, OnHttpResult onResult)
        {
            m_address   = address;
            m_CacheTime = cacheTime;
            m_OnResult  = new WeakReference<OnHttpResult>(onResult);
        }
    }

    //アドレス
    public boolean addTask(String address, long CacheTime, OnHttpResult oRes)
    {
        synchronized (m_lock)
        {
            TaskData data = new TaskData(address, CacheTime, oRes);
            m_taskList.add(data);
        }
        // When a worker is already running it picks up the new entry, because it re-reads the list
        // size on every pass of its loop.
        if(m_taskExec == null)
        {
            //非同期処理（スレッド）
            m_taskExec = new MyAsyncTask();
            // The empty string only satisfies execute's varargs; doInBackground never reads it.
            m_taskExec.execute("");
        }
        return true;
    }

    //----------------------------------------------------------------
    // 全タスククリア
    //----------------------------------------------------------------
    public void clear()
    {
        synchronized (m_lock)
        {
            // Only pending entries are dropped; a task the worker has already taken off the list
            // still runs and calls its listener.
            m_taskList.clear();
        }
    }

    /**
     *         非同期処理（スレッド）
     */
    class MyAsyncTask extends AsyncTask<String, Integer, String> {
        public MyAsyncTask()
        {
        }

        public MyAsyncTask(Context context)
        {
        }

        //----------------------------------------------------------------
        // 前処理
        //----------------------------------------------------------------
        @Override
        protected void onPreExecute()
        {
        }

        //----------------------------------------------------------------
        // 処理
        //----------------------------------------------------------------
        @Override
        protected String doInBackground(String... urls)
        {
            // Loops until the list is empty, so entries added while the worker runs are handled in
            // the same run, oldest first.
            while (m_taskList.size() > 0)
            {
                //-----------------------
                // タスク取得
                //-----------------------
                TaskData data = null;
                synchronized (m_lock)
                {
                    Sys.LogDebug("HTTP MGR", "残り " + m_taskList.size());
                    // On an empty list data stays null, remove(null) changes nothing, and the null
                    // check below simply starts the next pass.
                    data = m_taskList.isEmpty() ? null : m_taskList.get(0);
                    m_taskList.remove(data);
                }
                // タスクが存在しない
                if ( data == null )  continue;
                // オブジェクトが存在しない
                if ( data.m_OnResult == null ) continue;
                // オブジェクトが存在しない
                if ( data.m_OnResult.get() == null ) continue;

                //-----------------------
                // 実行
                //-----------------------
                OnHttpResult  OnRes ;
                String       address;        //アドレス
                long         CacheTime;       //キャッシュタイム
                OnRes      = data.m_OnResult.get();
                address    = data.m_address;
                CacheTime  = data.m_CacheTime;

                // ロードが必要か
                if(OnRes.isRequiredToLoad(address)==false)
                {
                    // A task the listener no longer needs is dropped with no onResult call at all.
                    continue;
                }

                    //---------------------------
                    // リソースからデータを取得
                    //---------------------------
                    Bitmap bitmap = ResManager.inst().getBitmap( address );

                    // A RuntimeException or OutOfMemoryError from the download or the decode ends
                    // in an onResult call with a null bitmap instead of ending the worker.
                    try
                    {
                            //---------------------------
                        // Bitmap実行
                        //---------------------------
                    if ( bitmap == null )
                    {

                            // Returns null on any failure; the listener then gets a null bitmap.
                            byte[] itemBinary = HttpRequest.getConnectBinary(address);
                            // A null result skips decoding and caching, and bitmap stays null for
                            // the callback.
                            if (itemBinary != null)
                            {
                                // decodeByteArray gives null for bytes that are not an image, and
                                // that value is passed on to ResManager and the listener
                                // unchanged.
                                bitmap = BitmapFactory.decodeByteArray(itemBinary, 0, itemBinary.length);
                                //リソースマネージャに登録
                                ResManager.inst().setBitmap(address, bitmap, CacheTime);
                                // The raw bytes are stored under the same address and cache time
                                // as the decoded bitmap.
                                ResManager.inst().setBinary(address, itemBinary, CacheTime);
                            }

                    }
                    //コールバック
                            // Runs on the worker thread, not the main thread, so listeners must
                            // post any UI work themselves. The result number is always 0.
                            OnRes.onResult(0, address, bitmap);
                    }
                    // テクスチャがロード出来ない場合
                    catch(RuntimeException e)
                    {
                        OnRes.onResult(0, address, null);
                    }
                    catch (OutOfMemoryError e)
                    {
                        OnRes.onResult(0, address, null);
                }
            }

            // Reset on the worker thread after the list runs dry, so a later addTask sees no
            // worker and starts a new one.
            m_taskExec = null;
            return null;
        }

        //----------------------------------------------------------------
        // 処理状況更新
        //----------------------------------------------------------------
        protected void onProgressUpdate(Integer... progress) {
        }

        //----------------------------------------------------------------
        // 処理後
        //----------------------------------------------------------------
        @Override
        protected void onPostExecute(String result) {
                // Runs on the main thread after doInBackground has returned.
                Sys.LogDebug("HTTP MGR", "終了");
        }

        @Override
        protected void onCancelled() {
        }
    }

    //----------------------------------------------------------------
    // レスポンスインターフェース
    //----------------------------------------------------------------
    public interface OnHttpResult
    {
        /**
         * 内容がロードが必要か判別する。
         * @param address アドレス
         * @return ロードが必要な場合はtrue、無い場合はfalse
         */
        boolean isRequiredToLoad( String address );

        /**
         * 取得結果
         * @param no    結果番号
         * @param address アドレス
         * @param bitmap 画像
         */
        void onResult(int no, String address, Bitmap bitmap);
    }


    /**
     * Same callback shape as OnHttpResult.onResult but allowed to throw JSONException; nothing in
     * this class calls it.
     */
    public interface OnHttpJsonResult
    {
        void onResult(int no, String address, Bitmap bitmap) throws JSONException;
    }


}
