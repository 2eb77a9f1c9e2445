/*
 * Each constant pairs a string resource with a drawable resource; values() returns them in
 * declaration order, PAGE_1 through PAGE_4, and that order is the display order.
 */
package com.elmevel.tendsecure.model;

import com.elmevel.tendsecure.R;

/**
 * The onboarding feature pages, in display order, each a text and a picture.
 */
public enum OnboardFeaturePagesEnum {

    PAGE_1(R.string.onboard_feature_page_1, R.drawable.onboard_feature_page_1),
    PAGE_2(R.string.onboard_feature_page_2, R.drawable.onboard_feature_page_2),
    PAGE_3(R.string.onboard_feature_page_3, R.drawable.onboard_feature_page_3),
    PAGE_4(R.string.onboard_feature_page_4, R.drawable.onboard_feature_page_4);

    /**
     * Both are R resource ids, set once by the constructor and never changed afterwards.
     */
    private int pageTextId;
    private int pageImageId;

    OnboardFeaturePagesEnum(int pageTextId, int pageImageId) {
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
