/*
 * Compound title bar that inflates its own layout into itself at construction. It keeps references
 * to a title text view and to the previous and home buttons, and the public setters forward to
 * those views.
 */
package kr.go.syvatia.disasteralert_eng.entry.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.LayoutResIds;
import app.common.ViewResIds;

/**
 * <pre>
 * 
 * 상단 타이틀 공통 레이아웃
 * 
 * </pre>
 */
public class TopTitleBar extends LinearLayout
{

    public TextView titleText   = null;
    public ImageButton prevButton  = null;
    public ImageButton homeButton  = null;

    /**
     * Android calls this two-argument constructor when the view is declared in an XML layout.
     * Inflation happens here, so the child views exist before any setter runs.
     */
    public TopTitleBar( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        initViews();
    }

    public final void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // With attachToRoot set to true, the inflated children are added to this LinearLayout
        // itself.
        inflater.inflate( LayoutResIds.top_title_bar, this, true );

        titleText = (TextView) this.findViewById( ViewResIds.text_title);
        prevButton = (ImageButton) this.findViewById( ViewResIds.button_prev );
        homeButton = (ImageButton) this.findViewById( ViewResIds.button_home );
    }

    /*
     * Methods
     */
    public void setOnHomeButtonClickListener( OnClickListener listener )
    {
        homeButton.setOnClickListener( listener );
    }

    public void setOnPrevButtonClickListener( OnClickListener listener )
    {
        prevButton.setOnClickListener( listener );
    }

    public void setTitleText( String title )
    {
        titleText.setText( title );
    }
}
