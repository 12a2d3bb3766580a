/*
 * An image button that inflates its own layout and returns 0 as the image resource for both the
 * enabled and the disabled state.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

/**
 * ÉxÉXÉgÉXÇ∏ÇÁÇËÉ{É^ÉìÉNÉâÉXÅB
 */
public class FlowerButtonWateringFavorite extends FlowerButtonWithImage
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	//--------------------------------------------------------------------------

	public FlowerButtonWateringFavorite( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.layout_button_watering_favorite;
	}

	@Override
	protected int getImageResourceId_Enabled()
	{
		// A resource id of 0 names no drawable. setEnabled in FlowerButtonWithImage still passes
		// it to ImageViewGem whenever that view exists in the layout.
		return 0;
	}

	@Override
	protected int getImageResourceId_Disabled()
	{
		return 0;
	}
}
