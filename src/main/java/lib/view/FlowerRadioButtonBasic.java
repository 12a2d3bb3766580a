/*
 * A FlowerRadioButton whose children include a RadioButton with id FlowerRadioButton and a
 * TextViewDescription label. The text getter and setters look up the label on each call. When the
 * label is absent they return null or do nothing.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

public class FlowerRadioButtonBasic extends FlowerRadioButton
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	//--------------------------------------------------------------------------

	protected RadioButton getRadioButton()
	{
		// The base class calls this from onFinishInflate, performClick and the checked-state
		// accessors. It returns null until the children exist.
		return (RadioButton) findViewById( R.id.FlowerRadioButton );
	}
	
	//--------------------------------------------------------------------------

	public FlowerRadioButtonBasic( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------

	public CharSequence getText()
	{
		CharSequence text = null;
		TextView descriptionTextView = (TextView) findViewById( R.id.TextViewDescription );
		if ( descriptionTextView != null )
		{
			text = descriptionTextView.getText();
		}
		
		return text;
	}
	
	public void setText( String text )
	{
		TextView descriptionTextView = (TextView) findViewById( R.id.TextViewDescription );
		if ( descriptionTextView != null )
		{
			descriptionTextView.setText( text );
		}
	}
	
	//--------------------------------------------------------------------------

	// ÉeÉLÉXÉgêF
	public void setTextColor(int textColor)
	{
		TextView descriptionTextView = (TextView) findViewById( R.id.TextViewDescription );
		if ( descriptionTextView != null )
		{
			// Takes a color value, not a resource id; the constructor of FlowerButtonWithImage,
			// for comparison, converts ids through Resources.getColor first.
			descriptionTextView.setTextColor(textColor);
		}
	}
}
