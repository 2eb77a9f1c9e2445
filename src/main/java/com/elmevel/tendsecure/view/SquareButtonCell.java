/*
 * Cell that shows an optional icon glyph and an optional description, both held in text views
 * inflated from one layout. The constructors build the children through init; each setter writes
 * its text and hides its view when the text is null or empty, so an absent part takes no space in
 * the cell.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.R;

public class SquareButtonCell extends LinearLayout
{
	private TextView _descriptionView;
	private TextView _iconView;
	
    public SquareButtonCell(Context context) 
    {
        super(context);
        init(context);
    }

    public SquareButtonCell(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }

    public SquareButtonCell(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init(context);
    }

	/**
	 * Attaches the inflated content to this layout, and the two lookups find the children by id.
	 */
	public void init(Context context)
	{
		final View v = LayoutInflater.from(context).inflate(R.layout.square_button_content, this, true);
		if (v != null)
		{
			_descriptionView = (TextView) v.findViewById(R.id.descp_view);
			_iconView = (TextView) v.findViewById(R.id.icon);
		}
	}
	
	public void setDescription(String description)
	{
		if (_descriptionView != null)
		{
			_descriptionView.setText(description);
			
			// GONE rather than INVISIBLE removes the view from layout. For example,
			// setDescription("") collapses the label, while setDescription("Live") shows it again.
			if (description == null || description.isEmpty())
				_descriptionView.setVisibility(View.GONE);
			else
				_descriptionView.setVisibility(View.VISIBLE);

		}
	}
	
	public void setIcon(String icon)
	{
		if (_iconView != null)
		{
			// The text is set even when it is about to be hidden, so a null or empty value also
			// clears any earlier text.
			_iconView.setText(icon);
			
			if (icon == null || icon.isEmpty())
				_iconView.setVisibility(View.GONE);
			else
				_iconView.setVisibility(View.VISIBLE);
		}
	}
}
