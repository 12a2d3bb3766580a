/*
 * A FlowerRadioButton row with a name label, an id label and a UrlImageView. getText and setText
 * use the name label, setId writes the id label, and setUrlImage passes a URL to the image view.
 * Each lookup handles a missing view by skipping the write or returning null.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

public class FlowerRadioButtonChara extends FlowerRadioButton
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

	public FlowerRadioButtonChara( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	//--------------------------------------------------------------------------

	public CharSequence getText()
	{
		CharSequence text = null;
		TextView nameTextView = (TextView) findViewById( R.id.TextViewName );
		if ( nameTextView != null )
		{
			text = nameTextView.getText();
		}
		
		return text;
	}
	
	/**
	 * This setId(String) overloads View.setId(int) and does not change the view's own id; it only
	 * sets the text of TextViewId.
	 */
	public void setId( String id )
	{
		TextView idTextView = (TextView) findViewById( R.id.TextViewId );
		if ( idTextView != null )
		{
			idTextView.setText( id );
		}
	}
	
	public void setText( String text )
	{
		TextView nameTextView = (TextView) findViewById( R.id.TextViewName );
		if ( nameTextView != null )
		{
			nameTextView.setText( text );
		}
	}
	
	public void setUrlImage( String imageUrl )
	{
		UrlImageView charaUrlImageView = (UrlImageView) findViewById( R.id.UrlImageView );
		if ( charaUrlImageView != null )
		{
			charaUrlImageView.setUrlImage( imageUrl );
		}
	}
}
