/*
 * A FlowerRadioButton row with a description label plus four count labels. setGenkidamaCountText
 * fills the count labels in S, M, L, T order from its four string arguments. The description
 * helpers skip a missing label, but the count setter needs all four count views to be present.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

public class FlowerRadioButtonGenkidama extends FlowerRadioButton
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

	public FlowerRadioButtonGenkidama( Context context, AttributeSet attrs )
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

	public void setGenkidamaCountText(String genkidamaSCount, String genkidamaMCount, String genkidamaLCount, String genkidamaTCount)
	{
		// The arguments map by position to the S, M, L and T label ids, so swapping two arguments
		// swaps the displayed counts. Each of the four views must exist in the layout, or this
		// call throws NullPointerException.
		TextView genkidamaSTextView = (TextView) findViewById( R.id.TextViewGenkidamaSCount );
	    genkidamaSTextView.setText(genkidamaSCount);
		
		TextView genkidamaMTextView = (TextView) findViewById( R.id.TextViewGenkidamaMCount );
		genkidamaMTextView.setText(genkidamaMCount);

		TextView genkidamaLTextView = (TextView) findViewById( R.id.TextViewGenkidamaLCount );
		genkidamaLTextView.setText(genkidamaLCount);
		
		TextView genkidamaTTextView = (TextView) findViewById( R.id.TextViewGenkidamaTCount );
		genkidamaTTextView.setText(genkidamaTCount);
	}
}
