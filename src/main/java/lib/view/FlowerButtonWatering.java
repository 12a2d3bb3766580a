/*
 * A gem-style image button that inherits the gem images and the consume-count text of
 * FlowerButtonWithGem but inflates a different layout resource.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

/**
 * ÉãäŸó¶É{É^ÉìÉNÉâÉXÅB
 */
public class FlowerButtonWatering extends FlowerButtonWithGem
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	//--------------------------------------------------------------------------

	public FlowerButtonWatering( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.layout_button_watering;
	}
}
