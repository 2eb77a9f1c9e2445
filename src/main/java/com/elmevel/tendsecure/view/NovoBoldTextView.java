/*
 * Text view that draws its text in a bold typeface loaded from the app's assets and widens the
 * glyphs slightly; each of the three constructors funnels into init.
 */
package com.elmevel.tendsecure.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class NovoBoldTextView extends AppCompatTextView {

    public NovoBoldTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NovoBoldTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NovoBoldTextView(final Context context) {
        super(context);
        init(context);
    }


    private void init(final Context context) {
        // isInEditMode is true in the layout editor preview, so the font and scale are applied
        // only on a real device.
        if (!isInEditMode()) {
            // A scale of 1.1 stretches each glyph to 110 percent of its normal width.
            setTextScaleX(1.1f);
            final Typeface tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/novocento/Synthview - Novecento sans wide Bold.otf");
            // The BOLD style flag asks for bold on top of the loaded face; Android synthesizes
            // bold if the face lacks it.
            setTypeface(tf, Typeface.BOLD);
        }
    }

}
