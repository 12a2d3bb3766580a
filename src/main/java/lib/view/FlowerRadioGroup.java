/*
 * Keeps one checked row among the FlowerRadioButton children by wiring each row in addView with a
 * check-change listener and a click listener that share m_CheckedId and two flags. When a row
 * becomes checked, by a tap or in addView, the previous row is unchecked and the new id is
 * reported; check() does the same for code. On a tap the row toggles before its click listener
 * runs, so the click listener reads m_CheckedByClick to tell a fresh selection from a reselect.
 * Other child views are added unchanged.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.valvirio.dqxtools_core.ActivityBasea;

/**
 * Radio group over FlowerRadioButton rows: at most one row is checked, like RadioGroup.
 * A tap on the row that is already checked is reported as a reselect.
 */
public class FlowerRadioGroup extends LinearLayout
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}

	//--------------------------------------------------------------------------

	public interface OnCheckedChangeListener
	{
		public void onCheckedChanged( FlowerRadioGroup group, int checkedId );
	}

	public interface OnReselectedListener
	{
		public void onReselected( FlowerRadioButton button );
	}

	public static class LayoutParams extends LinearLayout.LayoutParams
	{
		public LayoutParams( int width, int height )
		{
			super( width, height );
		}
	}

	//--------------------------------------------------------------------------

	private int m_CheckedId = View.NO_ID;
	/** Set while the group itself unchecks rows, so those changes are not taken as user input. */
	private boolean m_ProtectFromCheckedChange = false;
	/** Set when a row became checked; the click that follows the toggle is then no reselect. */
	private boolean m_CheckedByClick = false;
	private OnCheckedChangeListener m_OnCheckedChangeListener = null;
	private OnReselectedListener m_OnReselectedListener = null;
	/**
	 * Posted on each new check, so a flag left by a check that no click follows is dropped before
	 * later input arrives.
	 */
	private final Runnable m_ClearCheckedByClick = new Runnable()
	{
		@Override
		public void run()
		{
			m_CheckedByClick = false;
		}
	};

	//--------------------------------------------------------------------------

	public FlowerRadioGroup( Context context )
	{
		super( context );
		setOrientation( VERTICAL );
	}

	public FlowerRadioGroup( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	//--------------------------------------------------------------------------

	@Override
	public void addView( View child, int index, ViewGroup.LayoutParams params )
	{
		// Only FlowerRadioButton rows are wired; any other view joins the layout with no group
		// behaviour.
		if ( child instanceof FlowerRadioButton )
		{
			final FlowerRadioButton button = (FlowerRadioButton) child;

			// Callers read the id right after addView, so rows without one get a generated id.
			if ( button.getId() == View.NO_ID )
			{
				button.setId( View.generateViewId() );
			}

			// A row checked before insertion becomes the checked row.
			if ( button.isChecked() )
			{
				m_ProtectFromCheckedChange = true;
				setCheckedStateForView( m_CheckedId, false );
				m_ProtectFromCheckedChange = false;
				setCheckedId( button.getId() );
			}

			button.setOnCheckedChangeWidgetListener( new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
				{
					// A row turning unchecked is not reported; the checked id moves only when some
					// row turns checked.
					if ( m_ProtectFromCheckedChange || !isChecked )
					{
						return;
					}

					m_ProtectFromCheckedChange = true;
					// m_CheckedId still names the previous row here, because setCheckedId runs
					// last.
					setCheckedStateForView( m_CheckedId, false );
					m_ProtectFromCheckedChange = false;

					// Marks the change for the click listener that runs right after the toggle;
					// cleared on the next loop turn, so a change made by code does not linger.
					m_CheckedByClick = true;
					post( m_ClearCheckedByClick );
					setCheckedId( button.getId() );
				}
			} );

			// The row toggles before its click listeners run (FlowerRadioButton.performClick), so a
			// click without a check change was a tap on the checked row. A caller's own click
			// listener replaces this one.
			button.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Consumes the flag. Example: with A checked, a tap on B makes B's check
					// listener set the flag, then this runs, clears it and reports nothing; a
					// second tap on B changes no check state, the flag is false, and
					// onReselected(B) fires.
					if ( m_CheckedByClick )
					{
						m_CheckedByClick = false;
					}
					else if ( m_OnReselectedListener != null )
					{
						m_OnReselectedListener.onReselected( button );
					}
				}
			} );
		}

		super.addView( child, index, params );
	}

	//--------------------------------------------------------------------------

	/**
	 * Checks the row with this id and unchecks the others.
	 */
	public void check( int id )
	{
		// Checking the id that is already checked does nothing and reports nothing;
		// check(View.NO_ID) never returns here, so it unchecks the current row and reports NO_ID
		// every time, even when nothing was checked.
		if ( id != View.NO_ID && id == m_CheckedId )
		{
			return;
		}

		m_ProtectFromCheckedChange = true;
		setCheckedStateForView( m_CheckedId, false );
		// Checking the new row fires its own check-change listener, which returns early under the
		// protect flag; setCheckedId below then reports once, and m_CheckedByClick stays clear.
		setCheckedStateForView( id, true );
		m_ProtectFromCheckedChange = false;

		setCheckedId( id );
	}

	public int getCheckedRadioButtonId()
	{
		return m_CheckedId;
	}

	public void setOnCheckedChangeListener( OnCheckedChangeListener listener )
	{
		m_OnCheckedChangeListener = listener;
	}

	public void setOnReselectedListener( OnReselectedListener listener )
	{
		m_OnReselectedListener = listener;
	}

	//--------------------------------------------------------------------------

	private void setCheckedId( int id )
	{
		// Stored before notifying, so a listener calling getCheckedRadioButtonId sees the new id.
		m_CheckedId = id;
		if ( m_OnCheckedChangeListener != null )
		{
			m_OnCheckedChangeListener.onCheckedChanged( this, m_CheckedId );
		}
	}

	private void setCheckedStateForView( int id, boolean checked )
	{
		if ( id == View.NO_ID )
		{
			return;
		}

		// findViewById searches this group and its descendants; an id that is not a
		// FlowerRadioButton is skipped here, although check still records it as m_CheckedId.
		View view = findViewById( id );
		if ( view instanceof FlowerRadioButton )
		{
			( (FlowerRadioButton) view ).setChecked( checked );
		}
	}
}
