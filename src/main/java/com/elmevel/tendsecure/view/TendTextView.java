package com.elmevel.tendsecure.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elmevel.tendsecure.util.Constants;

/**
 * Shows icons: its text is drawn in the Tend icon font, so glyph code points (R.string.icon_*)
 * come out as icons.
 */
public class TendTextView extends AppCompatTextView {

    public TendTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TendTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TendTextView(final Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), Constants.TEND_FONT));
        }
    }
}
