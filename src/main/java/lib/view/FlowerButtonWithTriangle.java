/*
 * An image button on the default layout of FlowerButtonWithImage that returns R.drawable.arrow_img
 * for both the enabled and the disabled state, so its image never reflects whether it is enabled.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

/**
 * ìØçsÉXÉeÅ[É^ÉXÇó¶É{É^ÉìÉNÉâÉXÅB
 */
public class FlowerButtonWithTriangle extends FlowerButtonWithImage
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	//--------------------------------------------------------------------------

	public FlowerButtonWithTriangle( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getImageResourceId_Enabled()
	{
		return R.drawable.arrow_img;
	}
	
	@Override
	protected int getImageResourceId_Disabled()
	{
		return R.drawable.arrow_img;
	}
}
