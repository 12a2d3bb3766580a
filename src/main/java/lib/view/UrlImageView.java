/*
 * An ImageView that shows a placeholder and then a bitmap fetched by URL. setUrlImage records the
 * URL and either loads it at once or leaves it for the first onDraw. onSetUrlImage tries the
 * ResManager cache first; on a miss it starts the loading animation and queues a task with
 * HttpImageLoadManager, passing this view as the result receiver. onResult posts its work to a
 * main-thread Handler and shows the bitmap only if the URL still matches the latest request.
 * setImage restores the saved scale type, marks the view loaded and flags an error for a null
 * bitmap.
 */
package lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valvirio.dqxtools_core.ActivityBasea;

import lib.ResManager;
import lib.net.HttpImageLoadManager;

/*============================================================================*/
/*!
	URLから画像を取得してViewを変更
*/
/*============================================================================*/
public class UrlImageView extends ImageView
	implements HttpImageLoadManager.OnHttpResult {

	/*==========================================================================*/
	/*! 定義class */
	/*==========================================================================*/

	public interface UrlImageViewCallBack {
		/**
		 * Via onResult this runs on the main thread and only for non-null bitmaps; on a cache hit
		 * it runs synchronously on the caller's thread.
		 */
		public abstract void onLoadFinished(UrlImageView view, Bitmap bitmap);
	}

	/*==========================================================================*/
	/*! メンバ変数 */
	/*==========================================================================*/
	// メインスレッドハンドラ
	protected final Handler m_Handler = new Handler();
	// アニメーション実行フラグ
	protected boolean m_AnimeView = false;
	// アニメーション用スケールタイプ
	protected ScaleType m_LoadingScaleType = ScaleType.CENTER;
	// バックアップ ScaleType
	protected ScaleType m_ScaleTypeBk = null;
	// ロード完了フラグ
	protected boolean m_IsLoaded = false;
	// エラーフラグ
	protected boolean m_Error = false;
	// 描画フラグ
	protected boolean m_bDraw = false;
	// 画像のURL
	protected String m_ImageUrl = null;
	// 画像のURLバックアップ
	protected String m_ImageUrlBackup = null;
	// キャッシュフラグ
	protected boolean m_UseCache = true;
	// キャッシュの有効時間[sec]
	protected long m_CacheTime = 600L;
	// ViewのMax座標
	protected float m_ViewMaxX = 0;
	protected float m_ViewMaxY = 0;
	// ローディング画像用のリソースID
	protected int m_LoadingResId = 0;
	// コールバックインターフェース
	private UrlImageViewCallBack _urlImageViewCallBack = null;

	static {
		ActivityBasea.a();
	}

	/*==========================================================================*/
	/*! コンストラクタ */
	/*==========================================================================*/
	public UrlImageView(Context context) {
		super(context);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*==========================================================================*/
	/*! エラー状態取得
	 * 
	 * @param   なし
	 * @return  true エラー(画像なし)
	 * @return  false エラーなし
	 */
	/*==========================================================================*/
	public boolean isErr() {
		// Set only when setImage receives null; cleared again by reset.
		return m_Error;
	}

	/*==========================================================================*/
	/*! ロード中の状態取得
	 * 
	 * @param   なし
	 * @return  true ロード中
	 * @return  false ロード完了
	 */
	/*==========================================================================*/
	public boolean isLoading() {
		// True from construction or reset until setImage runs, even when no URL was ever given.
		return !m_IsLoaded;
	}

	/*==========================================================================*/
	/*! ロード対象チェック
	 * 
	 * @param   url URL
	 * @return  true 合致する
	 */
	/*==========================================================================*/
	@Override
	public boolean isRequiredToLoad(String url) {
		// Only the most recent URL passed to setUrlImage matches; a null backup, initially or
		// after reset, matches nothing.
		return m_ImageUrlBackup != null && m_ImageUrlBackup.equals(url);
	}

	/*==========================================================================*/
	/*! ウィンドウへのアタッチ時
	 * 
	 */
	/*==========================================================================*/
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag installs the placeholder only once. setImage, reset and setOffLoadAnime also
		// set it, so re-attaching never hides a loaded bitmap. The scale type saved first is the
		// one setImage later restores.
		if(!m_AnimeView) {
			// バックアップ
			m_ScaleTypeBk = getScaleType();
			// ローディング画像として ic_popup_sync をセットする
			setImageResource(android.R.drawable.ic_popup_sync);
			setScaleType(m_LoadingScaleType);
			m_AnimeView = true;
		}
	}

	/*==========================================================================*/
	/*! Viewの画面描画
	 * 
	 * @param   canvas キャンパス
	 */
	/*==========================================================================*/
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// ViewMax座標取得
		m_ViewMaxY = getBottom();
		// These are the right and bottom edges in parent coordinates, not the width and height.
		m_ViewMaxX = getRight();
		m_bDraw = true;

		if(m_ImageUrl != null) {
			// Passing load_now as true forces the deferred request to load here instead of being
			// deferred again.
			setUrlImage(m_ImageUrl, m_UseCache, true);
			m_ImageUrl = null;
			// Later deferred loads default back to using the cache.
			m_UseCache = true;
		}
	}

	/*==========================================================================*/
	/*! 画像読み込み完了イベント
	 * 
	 * @param   action  アクション
	 * @param   url     URL文字列
	 * @param   bmp     Bitmapオブジェクト
	 */
	/*==========================================================================*/
	@Override
	public void onResult(final int action, final String url, final Bitmap bmp) {

		// 目的の画像を読み込んでいるものかチェック
		if(m_ImageUrlBackup != null && m_ImageUrlBackup.equals(url)) {

			// UI処理をメインスレッドで処理
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					// 取り違わないか念のためチェック
					if(url.equals(m_ImageUrlBackup)) {
						// Checked again because setUrlImage may have switched to another URL
						// between the post and this run.
						setImage(bmp);
					}
				}
			});
		}
		//コールバックを呼び出し
		if(_urlImageViewCallBack != null) {
			// The callback is posted for every result, whether or not the URL matches the current
			// request; a null bitmap is not reported.
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					if(null != bmp) {
						_urlImageViewCallBack.onLoadFinished(UrlImageView.this, bmp);
					}
				}
			});
		}
	}

	/*==========================================================================*/
	/*! URL画像を取得し、ImageViewを変更
	 * 
	 * @param   url           画像URL
	 * @param   is_use_cache  キャッシュを使用するか
	 */
	/*==========================================================================*/
	protected void onSetUrlImage(String url, boolean is_use_cache) {

		// ImageURL JE: IMGに値をセットした場合、onDrawでsetUrlImageがコールされて二重に読み込むため
		m_ImageUrl = null;

		// キャッシュ許可の場合はキャッシュマネージャを参照
		if(is_use_cache) {
			// A cache hit shows the bitmap immediately and reports it synchronously, with no
			// network task.
			Bitmap bmpCache = ResManager.inst().getBitmap(url);
			if(bmpCache != null) {
				setImage(bmpCache);
				//コールバックを呼び出し
				if(_urlImageViewCallBack != null) {
					_urlImageViewCallBack.onLoadFinished(this, bmpCache);
				}
				// Skips the loading animation and the download.
				return;
			}
		}
		// アニメーション開始
		startLodingAnimation();
		// 新規で読み込むためにImageManagerにロードしに行く
		HttpImageLoadManager.inst().addTask(url, m_CacheTime, this);
	}

	/*==========================================================================*/
	/*! UI部品初期化 */
	/*==========================================================================*/
	public void reset() {
		// アニメーション用スケールタイプ
		m_LoadingScaleType = ScaleType.CENTER;
		// ロード完了フラグ
		m_IsLoaded = false;
		// エラーフラグ
		m_Error = false;
		// 描画フラグ
		m_bDraw = false;
		// 画像のURL
		m_ImageUrl = null;
		// 画像のURLバックアップ
		m_ImageUrlBackup = null;
		// キャッシュフラグ
		m_UseCache = true;
		// キャッシュの有効時間[sec]
		m_CacheTime = 600L;
		// ローディング画像用のリソースID
		m_LoadingResId = 0;
		// ローディング画像として ic_popup_sync をセットする
		setImageResource(android.R.drawable.ic_popup_sync);
		// Restores the placeholder but leaves m_ScaleTypeBk and the load-finished callback as they
		// were.
		setScaleType(m_LoadingScaleType);
		m_AnimeView = true;
	}

	/*==========================================================================*/
	/*! キャッシュの有効時間を設定
	 *
	 *  @param  time キャッシュ有効時間
	 */
	/*==========================================================================*/
	public void setCacheTime(long time) {
		// The value is in seconds and is handed to addTask for later downloads; a load already
		// queued keeps its value.
		m_CacheTime = time;
	}

	/*==========================================================================*/
	/*! 指定の Bitmap をセットする
	 *
	 * @param   bmp   Bitmap
	 */
	/*==========================================================================*/
	protected void setImage(Bitmap bmp) {
		// エラー処理
		if(null == bmp) m_Error = true;
		// ロードあり
		m_IsLoaded = true;
		// デフォルトScaleTypeへ
		if(m_ScaleTypeBk != null) {
			// null, the field's initial value, is treated as "no saved type" and leaves the
			// current scale type unchanged.
			setScaleType(m_ScaleTypeBk);
		}
		// bitmapをイメージビューにセット
		setImageBitmap(bmp);
		// アニメーション背景解除
		setBackgroundResource(0);
		// Marking this stops a later onAttachedToWindow from replacing the bitmap with the
		// placeholder.
		m_AnimeView = true;

	}

	/*==========================================================================*/
	/*! ローディング用リソースIDのセット
	 *
	 * @param   resId_loading リソースID
	 */
	/*==========================================================================*/
	public void setLoadingResource(int resId_loading) {
		// A positive ID makes startLodingAnimation show this resource instead of animating the
		// current drawable.
		m_LoadingResId = resId_loading;
	}

	/*==========================================================================*/
	/*! ローディング用スケールタイプのセット
	 *
	 * @param   type スケールタイプ
	 */
	/*==========================================================================*/
	public void setLoadingScaleType(ScaleType type) {
		// Applied only in onAttachedToWindow and reset, so it must be set before either runs to
		// take effect.
		m_LoadingScaleType = type;
	}

	/*==========================================================================*/
	/*! ローディング用アニメーション終了
	 *
	 * @param   なし
	 */
	/*==========================================================================*/
	public void setOffLoadAnime() {
		m_AnimeView = true;
		setBackgroundResource(0);
	}

	/*==========================================================================*/
	/*! OnLoadImageListnerを設定
	 *
	 * @param   listener コールバックインターフェース
	 */
	/*==========================================================================*/
	public void setOnLoadFinishedListener(UrlImageViewCallBack listener) {
		_urlImageViewCallBack = listener;
	}

	/*==========================================================================*/
	/*! URL画像を取得 - インターバルは600秒(10分)とする
	 *
	 * @param   url       画像URL
	 */
	/*==========================================================================*/
	public void setUrlImage(String url) {
		// Uses the cache and waits for the first draw unless the view has already drawn.
		setUrlImage(url, true, false);
	}

	/*==========================================================================*/
	/*! URL画像を取得 - インターバルは600秒(10分)とする
	 *
	 * @param   url       画像URL
	 * @param   load_now  描画前でもすぐに読み込むか
	 */
	/*==========================================================================*/
	public void setUrlImage(String url, boolean load_now) {
		// Uses the cache; load_now as true starts the load even before the first draw.
		setUrlImage(url, true, load_now);
	}

	/*==========================================================================*/
	/*! URL画像を取得
	 * 
	 * @param   url           画像URL
	 * @param   is_use_cache  キャッシュを使用するか
	 * @param   load_now      描画前でもすぐに読み込むか
	 */
	/*==========================================================================*/
	public void setUrlImage(String url, boolean is_use_cache, boolean load_now) {
		// 画像読み込み時にに設定されるImageUrlを設定 - 画像ダウンロードコールバック時の比較用
		m_ImageUrl = url;
		// onResult and isRequiredToLoad compare against this copy, while m_ImageUrl marks a load
		// still pending and is cleared once loading starts.
		m_ImageUrlBackup = url;
		m_UseCache = is_use_cache;

		// 未描画の場合は onDraw() 内で読み込む
		if(load_now || m_bDraw) {
			// URLから画像取得
			onSetUrlImage(url, is_use_cache);
		}
	}

	/*==========================================================================*/
	/*! ロード用のアニメーションを開始させる -
	 * 
	 * @warning Viewがインスタンス化されてある状態でコールすること
	 */
	/*==========================================================================*/
	public void startLodingAnimation() {
		// パターン1 ResourceにセットされているID?
		if(m_LoadingResId > 0) {
			// A static resource replaces the drawable and nothing is animated.
			setImageResource(m_LoadingResId);
		} else {
			// The animation starts only while no image has been set, and only if the current
			// drawable is an AnimationDrawable.
			if(!m_IsLoaded) {
				try {
					// パターン2 ImageにAnimationdrawableのフレームが設定されているか?
					AnimationDrawable animation = (AnimationDrawable) getDrawable();
					if(animation != null)
						animation.start();

				} catch(ClassCastException e) {
					// A drawable of another type is logged and left as it is.
					e.printStackTrace();
				}
			}
		}
	}

}
