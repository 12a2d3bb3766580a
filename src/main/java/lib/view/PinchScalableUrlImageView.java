/*
 * Shows a loaded image through one Matrix that fitImage rebuilds whenever the fit mode, the fit
 * size or the bitmap changes. While a mode is set and a drawable exists, onTouchEvent feeds every
 * event to a scale detector and a gesture detector. Pinches post-scale the matrix about the finger
 * focus, never below the fit scale, and drags post-translate it. A single tap turns into
 * performClick. Zoom and position build up across gestures until the next fit discards them.
 */
package lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.valvirio.dqxtools_core.ActivityBasea;

/*============================================================================*/
/*!
	URLから取得した画像をピンチで拡大縮小、ドラッグで移動するView
*/
/*============================================================================*/
public class PinchScalableUrlImageView extends UrlImageView {

	/*==========================================================================*/
	/*! 定義class */
	/*==========================================================================*/
	public enum FitMode {
		// 横幅に合わせる (a tall image scrolls vertically)
		FIT_X,
		// 全体を表示する
		FIT_XY,
	}

	/*==========================================================================*/
	/*! メンバ変数 */
	/*==========================================================================*/
	// 拡大縮小モード (null: off)
	private FitMode m_FitMode = null;
	// フィット計算に使う表示サイズ (0: the view's own size)
	private int m_ViewWidth = 0;
	private int m_ViewHeight = 0;
	// フィット時の倍率 (smallest scale a pinch can reach)
	private float m_FitScale = 1.0f;
	/**
	 * The only transform the view draws with; fitImage resets it and the gestures concatenate onto
	 * it.
	 */
	private final Matrix m_Matrix = new Matrix();
	private ScaleGestureDetector m_ScaleDetector = null;
	private GestureDetector m_GestureDetector = null;

	static {
		ActivityBasea.a();
	}

	/*==========================================================================*/
	/*! コンストラクタ */
	/*==========================================================================*/
	public PinchScalableUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_ScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getCurrentScale();
				float factor = detector.getScaleFactor();
				// Never smaller than the fitted size.
				if (scale * factor < m_FitScale) {
					// Example: fit scale 0.5, current 0.6, pinch factor 0.5 would give 0.3, so the
					// factor becomes 0.5 / 0.6 ≈ 0.83 and the scale lands on 0.5. There is no
					// upper limit.
					factor = m_FitScale / scale;
				}
				// Scaling about the focus keeps the point between the fingers in place.
				m_Matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(m_Matrix);
				return true;
			}
		});

		m_GestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The distances are the previous position minus the new one, so they are negated
				// to move the image with the finger; the translation has no bounds.
				m_Matrix.postTranslate(-distanceX, -distanceY);
				setImageMatrix(m_Matrix);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Keeps android:onClick / click listeners working.
				return performClick();
			}
		});
	}

	/*==========================================================================*/
	/*! 拡大縮小モードを有効にする
	 *
	 * @param   mode   最初のフィット方法
	 */
	/*==========================================================================*/
	public void setScaleModeOn(FitMode mode) {
		m_FitMode = mode;
		// Does nothing until the image is loaded and a size is known; setImage and setViewSize try
		// again.
		fitImage();
	}

	/*==========================================================================*/
	/*! フィットに使う表示サイズを設定する
	 *
	 * @param   w   幅
	 * @param   h   高さ
	 */
	/*==========================================================================*/
	public void setViewSize(int w, int h) {
		m_ViewWidth = w;
		m_ViewHeight = h;
		// Refitting discards any zoom or drag.
		fitImage();
	}

	/*==========================================================================*/
	/*! 指定の Bitmap をセットする
	 *
	 * @param   bmp   Bitmap
	 */
	/*==========================================================================*/
	@Override
	protected void setImage(Bitmap bmp) {
		super.setImage(bmp);
		// Each new bitmap is refitted, which resets zoom and position.
		fitImage();
	}

	/*==========================================================================*/
	/*! タッチイベント
	 *
	 */
	/*==========================================================================*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a mode or a drawable, touches are handled as in a plain image view.
		if (m_FitMode == null || getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		m_ScaleDetector.onTouchEvent(event);
		m_GestureDetector.onTouchEvent(event);
		// Returning true claims the gesture from its down event, so the detectors receive the rest
		// of the stream.
		return true;
	}

	/*==========================================================================*/
	/*! 画像を表示サイズに合わせる
	 *
	 * FIT_X: the width fills the view, top aligned. FIT_XY: the whole image fits, centred.
	 */
	/*==========================================================================*/
	private void fitImage() {
		if (m_FitMode == null || !m_IsLoaded || getDrawable() == null) {
			return;
		}

		float bw = getDrawable().getIntrinsicWidth();
		float bh = getDrawable().getIntrinsicHeight();
		// A preset size wins; otherwise the laid-out size is used, which is 0 before layout, so
		// the fit is skipped then.
		float vw = (m_ViewWidth > 0) ? m_ViewWidth : getWidth();
		float vh = (m_ViewHeight > 0) ? m_ViewHeight : getHeight();
		if (bw <= 0 || bh <= 0 || vw <= 0 || vh <= 0) {
			return;
		}

		m_Matrix.reset();
		if (m_FitMode == FitMode.FIT_X) {
			// Example: a 200x400 image in a 100x100 view gets scale 0.5, shows as 100x200 from the
			// top, and extends below the view.
			m_FitScale = vw / bw;
			m_Matrix.postScale(m_FitScale, m_FitScale);
		} else {
			// Example: a 200x100 image in a 100x100 view gets scale min(0.5, 1) = 0.5, shows as
			// 100x50, and moves down (100 - 50) / 2 = 25.
			m_FitScale = Math.min(vw / bw, vh / bh);
			m_Matrix.postScale(m_FitScale, m_FitScale);
			m_Matrix.postTranslate((vw - bw * m_FitScale) / 2, (vh - bh * m_FitScale) / 2);
		}

		// ImageView draws with the image matrix only under ScaleType.MATRIX.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(m_Matrix);
	}

	/*==========================================================================*/
	/*! 現在の倍率
	 *
	 */
	/*==========================================================================*/
	private float getCurrentScale() {
		float[] values = new float[9];
		m_Matrix.getValues(values);
		// Reading MSCALE_X alone is enough because only uniform scales and translations are
		// applied, so the X and Y scales stay equal.
		return values[Matrix.MSCALE_X];
	}
}
