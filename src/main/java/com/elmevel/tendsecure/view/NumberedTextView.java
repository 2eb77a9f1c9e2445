/*
 * Row that pairs a number label with a description label, both inflated from one layout; each
 * constructor calls init to build the children, and the two setters then write into them.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.R;

public class NumberedTextView extends LinearLayout
{
	private TextView _numberTextView;
	private TextView _descriptionTextView;
	
    public NumberedTextView(Context context) 
    {
        super(context);
        init(context);
    }

    public NumberedTextView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }

    public NumberedTextView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init(context);
    }

	/**
	 * Public, so calling it again would inflate a second copy of the children into this layout.
	 */
	public void init(Context context)
	{
		// Passing true attaches the inflated children to this LinearLayout, and the returned view
		// is this layout itself, so the lookups search its new children.
		final View v = LayoutInflater.from(context).inflate(R.layout.numbered_text_view, this, true);
		if (v != null)
		{
			_numberTextView = (TextView) v.findViewById(R.id.number);
			_descriptionTextView = (TextView) v.findViewById(R.id.description);
		}
	}
	
	public void setNumber(String number)
	{
		// The setter does nothing if the layout lacked the expected id, so a missing child never
		// throws here.
		if (_numberTextView != null)
			_numberTextView.setText(number);
	}
	
	public void setDescription(String descr)
	{
		if (_descriptionTextView != null)
			_descriptionTextView.setText(descr);			
	}
	
}
