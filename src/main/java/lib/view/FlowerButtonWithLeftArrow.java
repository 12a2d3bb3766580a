/*
 * An image button on the default layout of FlowerButtonWithImage that shows R.drawable.arrow_l in
 * both the enabled and the disabled state, so setEnabled changes only the view's state, not its
 * image.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

public class FlowerButtonWithLeftArrow extends FlowerButtonWithImage
{

	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	//--------------------------------------------------------------------------
	
	public FlowerButtonWithLeftArrow( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------
	
	@Override
	protected int getImageResourceId_Enabled()
	{
		return R.drawable.arrow_l;
	}
	
	@Override
	protected int getImageResourceId_Disabled()
	{
		return R.drawable.arrow_l;
	}
}
