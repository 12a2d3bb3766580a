/*
 * The same row shape as FlowerRadioButtonLotteryTicket, but with a single count label. The
 * description text helpers skip a missing label, and setLotteryTicketCountText writes the given
 * string into TextViewLotteryTicketCount exactly as passed.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

/** 
 * Ä›íÊëIëÇëIçÄÉãÅ[ÉåÉbÉgÉpÉlÉãÉNÉâÉX
 */
public class FlowerRadioButtonSpLotteryTicket extends FlowerRadioButton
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

	public FlowerRadioButtonSpLotteryTicket( Context context, AttributeSet attrs )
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

	public void setLotteryTicketCountText(String lotteryTicketCount)
	{
		// This view must exist; with a layout that lacks TextViewLotteryTicketCount, this call
		// throws NullPointerException.
		TextView lotteryTicketTextView = (TextView) findViewById( R.id.TextViewLotteryTicketCount );
		lotteryTicketTextView.setText(lotteryTicketCount);
	}
}
