/*
 * Shows one album photo at a time, by its index in the global photo list, with its date, stage
 * name, comment and a page counter; back and next step the index and rebuild the screen through
 * createView. Tapping the image opens PhotoDetailBrowseActivity for the same index. The save
 * button writes the cached large image as a JPEG into a folder named after the app on external
 * storage, then has the media scanner index it. createView also clears the clicked flag and turns
 * back and save on again after each step.
 */
package com.valvirio.dqxtools_core.photo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion;
import com.valvirio.dqxtools_core.title.TitleActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.ResManager;
import lib.view.UrlImageView;

import main.Data.Photo;
import main.GlobalData;

public class PhotoDetailActivity extends ActivityBase
{
	/**
	 * Index of the photo shown; it is set from the "photo" extra and moved by onClickBack and
	 * onClickNext.
	 */
	int m_photoPos = 0;
	/**
	 * Total photo count from the "count" extra; it is used only for the next button and the page
	 * text.
	 */
	int m_photoCount = 0;

	protected void createView()
	{
		Photo photo = GlobalData.inst().getPhoto(m_photoPos);

		// A missing photo ends at a dialog whose OK button opens TitleActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above it if it is already in the
		// task.
		if (photo == null)
		{
			{
				String text = getString(R.string.no_data);

				new RoxanneDialog.Builder(PhotoDetailActivity.this)
					.setMessage(text)
					.setEmotion(Emotion.SAD)
					.setPositiveButton(R.string.dialog_ok, new OnClickListener()
					{
						public void onClick(
							DialogInterface dialog,
							int whichButton)
						{
							Intent intent = new Intent(PhotoDetailActivity.this, TitleActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, 0);
						}
					})
					.show();

				return;
			}
		}

		if (photo != null)
		{
			{
				UrlImageView uiv1 = (UrlImageView)findViewById(R.id.urlImageView1);
				// reset() clears the previous image, because the same view is reused on every
				// step.
				uiv1.reset();
				uiv1.setScaleType(ScaleType.CENTER_INSIDE);

				MarginLayoutParams params = (MarginLayoutParams)uiv1.getLayoutParams();
				params.leftMargin = this.getResources().getDimensionPixelSize(R.dimen.photo_detail_margin);
				params.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.photo_detail_margin);
				uiv1.setLayoutParams(params);

				uiv1.setUrlImage(photo.m_largeurl, false);
			}

			{
				((TextView)findViewById(R.id.textView5)).setText(photo.m_date);
				((TextView)findViewById(R.id.textView3)).setText(photo.m_stagename);

				String comment = photo.m_comment;

				// A comment that ends in the literal text "null" is shown as empty.
				if (comment.endsWith("null"))
				{
					comment = "";
				}

				((TextView)findViewById(R.id.textView2)).setText(comment);
			}

			{
				findViewById(R.id.ButtonGuideBack).setEnabled(m_photoPos > 0 ? true : false);
				// These bounds keep the index in 0..count-1: with count 3 at index 2 the page
				// reads "3/3" and next is disabled.
				findViewById(R.id.ButtonGuideNext).setEnabled(m_photoPos < (m_photoCount - 1) ? true : false);

				((TextView)findViewById(R.id.TextViewGuidePage)).setText((m_photoPos + 1) + "/" + m_photoCount);
			}

			{
				findViewById(R.id.button1).setEnabled(true);
				setBackEnabled(true);
				// Clears the clicked flag that onClickBack, onClickNext and onClickSave set, and
				// turns back and save on again after a step.
				setClicked(false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (RebootCheck())
		{
			return;
		}

		this.setSlideMenuEnabled(true);
		setBackEnabled(true);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_photo_view);

		{
			Intent intent = getIntent();
			m_photoPos = intent.getIntExtra("photo", 0);
			m_photoCount = intent.getIntExtra("count", 0);
		}

		createView();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

        if (isRebootCheck())
        {
            return;
        }
	}

	public void onClickImage(View view)
	{
		UrlImageView iv = (UrlImageView)findViewById(R.id.urlImageView1);

		// Taps are ignored while the image is loading or after it failed to load.
		if (iv.isLoading() || iv.isErr())
		{
			return;
		}

		if (setClicked(true))
		{
			return;
		}

		{
			Intent intent = new Intent(this, PhotoDetailBrowseActivity.class);
			intent.putExtra("photo", m_photoPos);
			startActivityForResult(intent, 0);
		}
	}

	public void onClickBack(View view)
	{
		if (setClicked(true))
		{
			return;
		}

		setBackEnabled(false);

		{
			// This is only reached from an enabled back button, so the index never drops below 0.
			m_photoPos--;
			createView();
		}
	}

	public void onClickNext(View view)
	{
		if (setClicked(true))
		{
			return;
		}

		setBackEnabled(false);

		{
			m_photoPos++;
			createView();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void onClickSave(View view)
	{
		{
			UrlImageView iv = (UrlImageView)findViewById(R.id.urlImageView1);

			if (iv.isLoading())
			{
				return;
			}

			if (setClicked(true))
			{
				return;
			}

			findViewById(R.id.button1).setEnabled(false);
		}

		Photo photo = GlobalData.inst().getPhoto(m_photoPos);

		// Reads the large image from ResManager by its URL; null means it is not there and leads
		// to the photo104 dialog.
		byte[] binary = ResManager.inst().getBinary(photo.m_largeurl);

		if (binary != null)
		{
			// Check SD Card State ///////////////////////////////////////
			if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			{
				new RoxanneDialog.Builder(PhotoDetailActivity.this)
					.setEmotion(Emotion.SAD)
					.setMessage(R.string.photo100)
					.setCancelable(true)
					.show()
					.setCanceledOnTouchOutside(true);

				return;
			}

			// Check Space ///////////////////////////////////////////////
			String Path = Environment.getExternalStorageDirectory().getAbsolutePath();

			StatFs statfs = new StatFs(Path);
			// getAvailableBlocks counts free blocks, not bytes, so the space this stands for
			// depends on the block size.
			if (statfs.getAvailableBlocks() < 20)
			{
				new RoxanneDialog.Builder(PhotoDetailActivity.this)
					.setEmotion(Emotion.SAD)
					.setMessage(R.string.photo101)
					.setCancelable(true)
					.show()
					.setCanceledOnTouchOutside(true);

				return;
			}

			// Data name /////////////////////////////////////////////////
			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.photo102));
			Date currentTime = new Date();

			// The name is the current time in the photo102 pattern plus ".jpg"; two saves within
			// the pattern's smallest unit get the same name, and the second write replaces the
			// first.
			final String fileName = sdf.format(currentTime) + ".jpg";

			// Check specify folder //////////////////////////////////////
			final String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + getString(R.string.app_name) + File.separator; 

			// Make folder ///////////////////////////////////////////////
			final String str = dir + fileName;
			File file = new File(str);

			if (!file.getParentFile().exists())
			{
				// mkdir creates only the last folder, which is enough here because the storage
				// root already exists.
				file.getParentFile().mkdir();
			}

			// Save data /////////////////////////////////////////////////
			try
			{
				OutputStream out = new FileOutputStream(file);
				out.write(binary);
				out.flush();
				out.close();

				// Media Scan ////////////////////////////////////////////
				final Handler handler = new Handler();

				// Scanning makes the new file visible to gallery apps; the callback runs off the
				// main thread, so the dialog is posted through a Handler created on the main
				// thread.
				MediaScannerConnection.scanFile(
					this,
					new String[]{str},
					new String[]{"image/jpeg"},
					new MediaScannerConnection.OnScanCompletedListener()
					{
						public void onScanCompleted(
							String path,
							Uri uri)
						{
							handler.post(new Runnable()
							{
								public void run()
								{
									// No dialog is shown once the activity is finishing, because
									// its window is going away.
									if(isFinishing() == false)
									{
										new AlertDialog.Builder(PhotoDetailActivity.this)
											.setMessage(getString(R.string.photo103, dir))
											.setCancelable(true)
											.show()
											.setCanceledOnTouchOutside(true);
									}
								}
							});
						}
					}
				);
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			new RoxanneDialog.Builder(PhotoDetailActivity.this)
				.setEmotion(Emotion.SAD)
				.setMessage(R.string.photo104)
				.setCancelable(true)
				.show()
				.setCanceledOnTouchOutside(true);
		}
	}
}
