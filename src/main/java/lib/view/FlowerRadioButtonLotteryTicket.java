/*
 * A FlowerRadioButton row with a description label and two count labels. setLotteryTicketCountText
 * writes the main and the sub ticket counts exactly as given, with no formatting. The description
 * text helpers skip the label when it is missing.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

/** 
 * Ä›íÊëIëÇëIçÄÉãÅ[ÉåÉbÉgÉpÉlÉãÉNÉâÉXÅB
 */
public class FlowerRadioButtonLotteryTicket extends FlowerRadioButton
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

	public FlowerRadioButtonLotteryTicket( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------

	public CharSequence getText()
	{
		CharSequence text = null;
		TextView textView = (TextView) findViewById( R.id.TextViewDescription );
		if ( textView != null )
		{
			text = textView.getText();
		}
		
		return text;
	}
	
	public void setText( String text )
	{
		TextView textView = (TextView) findViewById( R.id.TextViewDescription );
		if ( textView != null )
		{
			textView.setText( text );
		}
	}
	
	//--------------------------------------------------------------------------

	public void setLotteryTicketCountText(String lotteryTicketCount, String lotterySubTicketCount)
	{
		// Unlike getText and setText, this method uses both count views without a null check. The
		// layout must contain TextViewLotteryTicketCount and TextViewLotterySubTicketCount, or
		// this call throws NullPointerException.
		TextView lotteryTicketTextView = (TextView) findViewById( R.id.TextViewLotteryTicketCount );
		lotteryTicketTextView.setText(lotteryTicketCount);
		
		TextView lotterySubTicketTextView = (TextView) findViewById( R.id.TextViewLotterySubTicketCount );
		lotterySubTicketTextView.setText(lotterySubTicketCount);
	}
}
