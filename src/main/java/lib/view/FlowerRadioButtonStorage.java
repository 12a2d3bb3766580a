/*
 * A FlowerRadioButton row with a description label and a storage-size label. getText and setText
 * use the description and return null or do nothing when it is missing. setStorageSizeText writes
 * its string exactly as given.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

public class FlowerRadioButtonStorage extends FlowerRadioButton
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

	public FlowerRadioButtonStorage( Context context, AttributeSet attrs )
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

	public void setStorageSizeText(String storageSize)
	{
		// There is no null check here, so the layout must contain TextViewStorageSize, or this
		// call throws NullPointerException.
		TextView storageSizeTextView = (TextView) findViewById( R.id.TextViewStorageSize );
		storageSizeTextView.setText(storageSize);
	}
}
