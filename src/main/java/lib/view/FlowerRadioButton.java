/*
 * Abstract LinearLayout row that acts as one radio item. The whole row takes clicks, and the inner
 * RadioButton supplied by the subclass is made non-clickable after inflation, so taps are handled
 * only by the row. performClick toggles that RadioButton before normal click handling, and the
 * checked-state accessors delegate to it.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.valvirio.dqxtools_core.ActivityBasea;

public abstract class FlowerRadioButton extends LinearLayout
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	//--------------------------------------------------------------------------

	abstract protected RadioButton getRadioButton();
	
	//--------------------------------------------------------------------------

	public FlowerRadioButton( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		setClickable( true );
	}

	//--------------------------------------------------------------------------

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Subclasses find the RadioButton among the children, which exist only once inflation has
		// finished.
		if ( getRadioButton() != null )
		{
			// Disable click event of RadioButton
			getRadioButton().setClickable( false );
		}
	}
	
	//--------------------------------------------------------------------------

	public boolean isChecked()
	{
		return getRadioButton().isChecked();
	}
	
	public void setChecked( boolean checked )
	{
		getRadioButton().setChecked( checked );
	}
	
	public void setOnCheckedChangeWidgetListener( CompoundButton.OnCheckedChangeListener listener )
	{
		getRadioButton().setOnCheckedChangeListener( listener );
	}

	//--------------------------------------------------------------------------

	@Override
	public boolean performClick()
	{
		// RadioButton.toggle only checks an unchecked button, so clicking a row that is already
		// checked leaves it checked. Toggling first means an OnClickListener run by
		// super.performClick already sees the new state.
		getRadioButton().toggle();
		return super.performClick();
	}

}
