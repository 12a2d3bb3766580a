/*
 * A FlowerRadioButton row that displays one Lottery.PrizeData. setPrizeData writes the prize name
 * into TextViewName and passes the data's m_IconUrl to the UrlImageView, skipping any view that is
 * absent.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.lottery.Lottery;

/**
 * á÷ïzÉâÉWÉIÉ{É^ÉìÉNÉâÉXÅB
 */
public class FlowerRadioButtonLotteryPrize extends FlowerRadioButton
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	//--------------------------------------------------------------------------

	protected RadioButton getRadioButton()
	{
		return (RadioButton) findViewById( R.id.FlowerRadioButton );
	}
	
	//--------------------------------------------------------------------------

	public FlowerRadioButtonLotteryPrize( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------

	public void setPrizeData( Lottery.PrizeData prizeData )
	{
		// Set name.
		TextView nameTextView = (TextView) findViewById( R.id.TextViewName );
		if ( nameTextView != null )
		{
			// prizeData is dereferenced only inside these branches, so a null argument fails only
			// when the matching view exists.
			nameTextView.setText( prizeData.getPrizeName() );
		}
		
		// Set icon image.
		UrlImageView iconUrlImageView = (UrlImageView) findViewById( R.id.UrlImageView );
		if ( iconUrlImageView != null )
		{
			String iconUrl = prizeData.m_IconUrl;
			iconUrlImageView.setUrlImage( iconUrl );
		}
	}
}
