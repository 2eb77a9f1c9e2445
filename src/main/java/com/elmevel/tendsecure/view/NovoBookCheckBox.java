/*
 * Check box whose label uses a book-weight typeface loaded from the app's assets; each constructor
 * ends in init, which applies the font.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class NovoBookCheckBox extends AppCompatCheckBox {

    public NovoBookCheckBox(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NovoBookCheckBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NovoBookCheckBox(final Context context) {
        super(context);
        init(context);
    }


    private void init(final Context context) {
        // Skipped in the layout editor preview, where isInEditMode is true, so the preview shows
        // the default font.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "fonts/novocento/Synthview - Novecento sans wide Book.otf"));
        }
    }

}
