/*
 * An image button on its own layout whose image is whatever resource id the caller stores with
 * setImageResourceId. That id is used for both the enabled and the disabled state.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

/**
 * ÉãäŸó¶É{É^ÉìÉNÉâÉXÅB
 */
public class FlowerButtonWithWatering extends FlowerButtonWithImage
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
    //--------------------------------------------------------------------------
    
    // è„â∫ÇÃè„ÇÃâÊëúÇÃID
    protected int m_ImageResourceId = 0;
	
	//--------------------------------------------------------------------------

	public FlowerButtonWithWatering( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------
	
	// è„â∫ÇÃè„ÇÃâÊëúÇÃIDÇê›íËÇ∑ÇÈ
	public void setImageResourceId(int resourceId)
	{
		// Storing the id does not refresh the image; it only takes effect on the next setEnabled
		// call. During construction the parent's setEnabled has already run while this field was
		// still 0.
		m_ImageResourceId = resourceId;
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.layout_button_with_watering;
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getImageResourceId_Enabled()
	{
		return m_ImageResourceId;
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getImageResourceId_Disabled()
	{
		return m_ImageResourceId;
	}
}
