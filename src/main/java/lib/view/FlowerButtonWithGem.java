/*
 * An image button on a gem layout whose image switches between a gem and a gem-off drawable as its
 * enabled state changes. setConsumeGemText writes a number into a text view of that layout.
 * FlowerButtonWatering extends this class and changes only the layout.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

/**
 * ï˚èÓÉâÉbÉpÉCÉÅÅ[Ég•É{É^ÉìÉNÉâÉXÅB
 */
public class FlowerButtonWithGem extends FlowerButtonWithImage
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	//--------------------------------------------------------------------------

	public FlowerButtonWithGem( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.layout_button_with_gem;
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected int getImageResourceId_Enabled()
	{
		return R.drawable.gem;
	}
	
	@Override
	protected int getImageResourceId_Disabled()
	{
		return R.drawable.gem_off;
	}
	
	//--------------------------------------------------------------------------

	/**
	 * è¡îÔÇ∑ÇÈÉWÉÖÉGÉãêîÇê›íËÇ∑ÇÈÅB
	 */
	public void setConsumeGemText(int consumeGemCnt )
	{
		TextView consumeGemTextView = (TextView) findViewById( R.id.TextViewConsumeGem );
		if (consumeGemTextView != null)
		{
			// Concatenating with an empty string turns the int into its decimal text, so 30 shows
			// as "30". Nothing is written if the layout lacks TextViewConsumeGem.
			consumeGemTextView.setText("" + consumeGemCnt);
		}
	}
}
