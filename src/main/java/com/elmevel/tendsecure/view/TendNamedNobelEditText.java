/*
 * Labelled input field: a title text view above an edit text, both inflated from one layout. The
 * constructors build them through init; callers set the title, read the trimmed input through
 * getText, or take the raw EditText to attach listeners or change input settings.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevel.tendsecure.R;

public class TendNamedNobelEditText extends LinearLayout {

    private TextView _textView;
    private EditText _editText;

    public TendNamedNobelEditText(Context context) {
        super(context);
        init(context);
    }

    public TendNamedNobelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TendNamedNobelEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // The inflated children are attached directly to this layout, because the outer instance
        // is passed as the root with attach set to true.
        final View v = LayoutInflater.from(context).inflate(R.layout.tend_named_nobel_edit_text, TendNamedNobelEditText.this, true);
        if (v != null) {
            _textView = (TextView) v.findViewById(R.id.title);
            _editText = (EditText) v.findViewById(R.id.edit_text);
        }
    }

    public void setTitle(String title) {
        if (_textView != null)
            _textView.setText(title);
    }

    /**
     * Returns null if the layout had no child with the edit text id.
     */
    public EditText getEditText() {
        return _editText;
    }

    /**
     * The input is trimmed and an empty string stands in for a missing field. For example, typing
     * "  cam 1 " returns "cam 1", and a field holding only spaces returns "".
     */
    public String getText() {
        return _editText != null ? _editText.getText().toString().trim() : "";
    }
}
