/*
 * An image button on its own layout whose image switches between a background drawable and its off
 * variant, and which can also show a free-count badge. setFreeCountText picks one of three count
 * images for the values 1 to 3. For any other value it applies ActivityBasea.C as the badge's
 * visibility.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

/**
 * ó¶É{É^ÉìÉNÉâÉXÅB
 */
public class FlowerButtonWithFree extends FlowerButtonWithImage
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	//--------------------------------------------------------------------------

	public FlowerButtonWithFree( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.layout_button_with_free;
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getImageResourceId_Enabled()
	{
		return R.drawable.btn_lotteryfree_bg;
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getImageResourceId_Disabled()
	{
		return R.drawable.btn_lotteryfree_bg_off;
	}

	//--------------------------------------------------------------------------

	public void setFreeCountText(int freeCount)
	{
		ImageView freeCountImageView = (ImageView) findViewById( R.id.ImageViewFreeCount );
		if (freeCountImageView != null)
		{
			// Only 1, 2 and 3 have an image, so 0, 4 or a negative count all fall to the last
			// branch. The image branches leave visibility as it was, so after the else branch has
			// run, a later count of 1 to 3 does not by itself restore the badge's earlier
			// visibility.
			if (freeCount == 1)
			{
				freeCountImageView.setImageResource(R.drawable.count_txt_lottery_01);
			}
			else if (freeCount == 2)
			{
				freeCountImageView.setImageResource(R.drawable.count_txt_lottery_02);
			}
			else if (freeCount == 3)
			{
				freeCountImageView.setImageResource(R.drawable.count_txt_lottery_03);
			}
			else
			{
				freeCountImageView.setVisibility(ActivityBasea.C);
			}
		}
	}
}
