package com.elmevel.tendsecure.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class NovoBookTextView extends AppCompatTextView {

    public NovoBookTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NovoBookTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NovoBookTextView(final Context context) {
        super(context);
        init(context);
    }


    /**
     * Skipped in the layout editor preview, where asset fonts are not loaded. Widens glyphs by 10%
     * and applies the book asset font.
     */
    private void init(final Context context) {
        if (!isInEditMode()) {
            setTextScaleX(1.1f);
            final Typeface tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/novocento/Synthview - Novecento sans wide Book.otf");
            setTypeface(tf);
        }
    }

}
