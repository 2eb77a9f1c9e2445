/*
 * Pairs each overlay help page with a string resource for its text and a drawable resource for its
 * image, which the two getters return unchanged.
 */
package com.elmevel.tendsecure.model;

import com.elmevel.tendsecure.R;

public enum OverlayFeaturesEnum {

    /**
     * Declaration order, not the number in each constant name, sets ordinal() and the order of
     * values().
     */
    PAGE_4(R.string.talk_back_control, R.drawable.first_arrow_down),
    PAGE_6(R.string.media_control, R.drawable.third_arrow_down),
    PAGE_2(R.string.pinch_and_zoom_text, R.drawable.arrow_pinch_zoom),
    PAGE_7(R.string.device_rotate, R.drawable.device_rotate);


    private int pageTextId;
    private int pageImageId;

    OverlayFeaturesEnum(int pageTextId, int pageImageId) {
        this.pageTextId = pageTextId;
        this.pageImageId = pageImageId;
    }

    public int getPageTextId() {
        return pageTextId;
    }

    public int getPageImageId() {
        return pageImageId;
    }

}
