/*
 * A ScrollView that calls a registered listener whenever a scroll change leaves the bottom of its
 * viewport within a set margin of the bottom of its first child. The listener and the margin are
 * plain fields set by the two setters and read on every onScrollChanged call, so either one can be
 * changed at any time. With no listener, or with no child, the check is skipped.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.valvirio.dqxtools_core.ActivityBasea;

public class ExtScrollView extends ScrollView
{
	static
	{
		// Common static initialization
		ActivityBasea.a();
	}
	
	/**
	 * Null means the bottom check in onScrollChanged does not run at all.
	 */
	private ScrollToBottomListener m_ScrollToBottomListener = null;
	/**
	 * Pixels taken off the child's height, so the callback fires that much before the real end; 0
	 * means the exact end must be reached.
	 */
	private int m_ScrollBottomMargin = 0;
	
	//--------------------------------------------------------------------------

	public interface ScrollToBottomListener
	{
		public void onScrollToBottom( ExtScrollView scrollView );
	}
	
	//--------------------------------------------------------------------------

	public ExtScrollView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public ExtScrollView( Context context, AttributeSet attrs ) 
	{
		super( context, attrs );
	}
	
	public ExtScrollView( Context context ) 
	{
		super( context );
	}
	
	//--------------------------------------------------------------------------

	@Override
	protected void onScrollChanged( int xstart, int ystart, int oldxstart, int oldystart )
	{
		super.onScrollChanged( xstart, ystart, oldxstart, oldystart );
		
		if ( m_ScrollToBottomListener != null )
		{
			// When the scrollView can't be scrolled anymore (i.e. we're at the bottom)
			View child = getChildAt( 0 );
			if ( child != null )
			{
				int height = getHeight();
				int contentsHeight = child.getHeight();
				// Example: viewport 800, content 2000 and margin 100 give a threshold of 1900, so
				// a ystart of 1100 or more triggers. Every later scroll event that stays at or
				// past the threshold calls the listener again.
				if ( ( height + ystart ) >= ( contentsHeight - m_ScrollBottomMargin ))
				{
					// Notify scroll end.
					m_ScrollToBottomListener.onScrollToBottom( this );
				}
			}
		}
	}
	
	//--------------------------------------------------------------------------

	public void setScrollBottomMargin( int margin )
	{
		m_ScrollBottomMargin = margin;
	}
	
	public void setScrollToBottomListener( ScrollToBottomListener listener )
	{
		m_ScrollToBottomListener = listener;
	}
}
