/*
 * Abstract base for compound buttons built on a LinearLayout. The constructor inflates a layout
 * chosen by the subclass into this view, then reads four styleable attributes: text, enabled
 * state, text appearance and text color. setEnabled swaps the ImageViewGem drawable between the
 * two resource ids the subclass supplies, and the text helpers all go through the
 * TextViewDescription child. getLayoutResourceId and the image getters run from this constructor,
 * so subclass overrides must not depend on subclass fields, which are not yet initialized at that
 * point.
 */
package lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

public abstract class FlowerButtonWithImage extends LinearLayout
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	//--------------------------------------------------------------------------

	protected abstract int getImageResourceId_Enabled();
	
	protected abstract int getImageResourceId_Disabled();
	
	//--------------------------------------------------------------------------

	protected int getLayoutResourceId()
	{
		return R.layout.layout_button_with_image;
	}
	
	//--------------------------------------------------------------------------

	public TextView getTextView()
	{
		return (TextView)findViewById( R.id.TextViewDescription );
	}

	//--------------------------------------------------------------------------

	public FlowerButtonWithImage( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		if ( isInEditMode() == false )
		{
			// gem and text_description
			LayoutInflater inflater = LayoutInflater.from( context );
			// Passing this as the root attaches the layout's views as children of this
			// LinearLayout. In the layout editor this step is skipped, so getTextView and the
			// ImageViewGem lookup return null there.
			inflater.inflate( getLayoutResourceId(), this );
		}
		
		// Indices 0 to 3 are read as text, enabled, text appearance and text color. Enabled
		// defaults to false, so a button declared without that attribute starts disabled and shows
		// the disabled image.
		TypedArray ta = context.obtainStyledAttributes( attrs, R.styleable.FlowerButtonWithImage );
		setText( ta.getString( 0 ) );
		setEnabled( ta.getBoolean( 1, false ) );

		if ( isInEditMode() == false )
		{
			// ÉeÉLÉXÉgÉXÉ^ÉCÉãÇê›íËÇ∑ÇÈ
			int resId = ta.getResourceId( 2, 0 );
			// 0 means the attribute is absent. getTextView is not null-checked here, so an
			// inflated layout must contain TextViewDescription.
			if ( resId > 0 )
			{
				getTextView().setTextAppearance( context, resId );
			}
			
			// ÉeÉLÉXÉgêFÇê›íËÇ∑ÇÈ
			resId = ta.getResourceId( 3, 0 );
			if ( resId > 0 )
			{
				getTextView().setTextColor( context.getResources().getColor( resId ) );
			}
		}
		
		ta.recycle();
	}

	//--------------------------------------------------------------------------

	/**
	 * EnabledÇÇ±ÇÃViewÇ≈ê›íËÇ∑ÇÈÅB
	 */
	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		
		ImageView imageView = (ImageView) findViewById( R.id.ImageViewGem );
		
		int resId;
		if ( enabled == true )
		{
			resId = getImageResourceId_Enabled();
		}
		else
		{
			resId = getImageResourceId_Disabled();
		}
		
		if ( imageView != null )
		{
			imageView.setImageResource( resId );
		}
	}

	//--------------------------------------------------------------------------

	public CharSequence getText()
	{
		CharSequence text = null;
		TextView textView = getTextView();
		if ( textView != null )
		{
			text = textView.getText();
		}
		return text;
	}
	
	public void setText( String text )
	{
		TextView textView = getTextView();
		if ( textView != null )
		{
			textView.setText( text );
		}
	}

	public void setTextSize( float textSize )
	{
		getTextView().setTextSize( textSize );
	}

	public void setStyleBold()
	{
		getTextView().setTypeface( Typeface.DEFAULT_BOLD, Typeface.BOLD );
	}

	public void setImageVisible(int visibility)
	{
		ImageView imageView = (ImageView) findViewById( R.id.ImageViewGem );
		imageView.setVisibility(visibility);
	}
}
