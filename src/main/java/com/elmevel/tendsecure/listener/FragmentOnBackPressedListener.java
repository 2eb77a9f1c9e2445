package com.elmevel.tendsecure.listener;

/**
 * Implemented by fragments that handle the back press themselves. BaseFragmentActivity hands the
 * back press to the fragment in its container when that fragment implements this.
 */
public interface FragmentOnBackPressedListener {
    void onBackPressed();
}
