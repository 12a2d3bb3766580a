/*
 * Draws letter and lottery-ticket images on a Canvas and loads remote pictures off the UI thread.
 * getBitmap checks the ResManager cache first, downloads on a miss and caches a good result for
 * CACHE_TIME. Both static builders draw on a mutable ARGB_8888 copy, so the bitmaps passed in are
 * not drawn on. All sizes follow from the output width.
 */
package main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import lib.ResManager;
import lib.net.HttpRequest;

/**
 * Builds letter and ticket images; getBitmap downloads a picture in the background.
 */
public class BitmapMake
{
	public interface OnGetBitmapResult
	{
		void onResult(Bitmap bitmap);
	}

	// ダウンロード画像のキャッシュ時間（秒）
	static final long CACHE_TIME = 60 * 60;

	/** downloads url (through the ResManager cache); l gets the bitmap, or null, on the UI thread */
	public void getBitmap(final String url, final OnGetBitmapResult l)
	{
		// The cache lookup and download run in doInBackground because they block.
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params)
			{
				Bitmap bmp = ResManager.inst().getBitmap(url);
				if (bmp == null) {
					bmp = HttpRequest.getConnectBitmap(url);
					// A failed download is not cached, so the next call for the same url tries the
					// network again.
					if (bmp != null) ResManager.inst().setBitmap(url, bmp, CACHE_TIME);
				}
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap bmp)
			{
				l.onResult(bmp);
			}
		}.execute(url);
	}

	/**
	 * Letter image: the paper with the picture (if any) at the top, the text wrapped below it and
	 * the status line at the bottom right, scaled to width (paper width when 0).
	 */
	public static Bitmap getBinsenn(Bitmap paper, Bitmap picture, String text, String status, int width)
	{
		Bitmap out = paper.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		int w = out.getWidth();
		int h = out.getHeight();
		// Margin and text size scale with the paper: 480px paper gives a 30px margin and about
		// 26.7px text.
		int margin = w / 16;
		int y = margin;

		if (picture != null) {
			int pw = w - margin * 2;
			// Keeps the picture's aspect ratio across the inner width: a 400x300 picture on 480px
			// paper gets pw 420 and ph 315.
			int ph = picture.getHeight() * pw / picture.getWidth();
			canvas.drawBitmap(picture, null, new Rect(margin, y, margin + pw, y + ph), null);
			y += ph + margin;
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(w / 18f);
		float lineHeight = paint.getFontSpacing();
		y += (int)lineHeight;
		if (text != null) {
			// Limit -1 keeps trailing empty strings, so blank lines still move y down by one line.
			for (String line : text.split("\n", -1)) {
				// 行が長ければ紙の幅で折り返す
				do {
					int n = paint.breakText(line, true, w - margin * 2, null);
					// When not one character fits, one is forced, so substring always shortens the
					// line and the loop ends.
					if (n == 0 && line.length() > 0) n = 1;
					canvas.drawText(line, 0, n, margin, y, paint);
					line = line.substring(n);
					y += (int)lineHeight;
				} while (line.length() > 0);
			}
		}

		if (status != null && status.length() > 0) {
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(status, w - margin, h - margin, paint);
		}

		// A width of 0 or less, or one equal to the paper width, returns the copy unscaled.
		// Otherwise the height keeps the ratio: 480x640 scaled to 240 gives 320.
		if (width <= 0 || width == w) return out;
		return Bitmap.createScaledBitmap(out, width, h * width / w, true);
	}

	/**
	 * Lottery ticket image: base scaled to width with the round, event, category, ticket number
	 * and date texts drawn centred in rows from the top.
	 */
	public static Bitmap getLotteryTicketBitmap(Context c, Bitmap base, String round, String event, String category, String no, String date, int width)
	{
		int h = base.getHeight() * width / base.getWidth();
		Bitmap out = Bitmap.createScaledBitmap(base, width, h, true).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		String[] texts = { round, event, category, no, date };
		for (int i = 0; i < texts.length; i++) {
			// 抽選番号だけ大きく
			paint.setTextSize(i == 3 ? h / 6f : h / 12f);
			// Row i's baseline sits at (i+1)/6 of the height. With h 300 the ticket number (i 3)
			// is drawn at y 200 in 50px text, and the other rows in 25px text.
			canvas.drawText(texts[i], width / 2f, h * (i + 1) / 6f, paint);
		}
		return out;
	}
}
