package com.elmevel.tendsecure.listener;

/**
 * Told when a tutorial overlay is dismissed, with the mode of that tutorial.
 */
public interface TutorialFragmentDismissListener {
    void onTutorialFragmentDismissed(int mode);
}
