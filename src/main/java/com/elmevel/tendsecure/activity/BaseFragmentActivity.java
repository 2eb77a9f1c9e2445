package com.elmevel.tendsecure.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.listener.FragmentOnBackPressedListener;

/**
 * Base of the activities that show one fragment at a time in R.id.container. It offers the
 * fragment transactions they share and lets that fragment handle the back press.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Replaces the container's fragment and puts the change on the back stack under tag, so back
     * returns to the previous fragment.
     */
    public static void replaceFragment(int containerId, FragmentManager fm, Fragment fragment, String tag) {
        fm.beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * As replaceFragment, with the new fragment sliding in and the old one sliding out.
     */
    public static void replaceFragmentWithSlideInOutAnim(int containerId, FragmentManager fm, Fragment fragment, String tag) {
        fm.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Adds the first fragment of a screen, sliding in. It is not put on the back stack, so back
     * on it leaves the activity.
     */
    public static void addFragmentWithSlideInOutAnim(int containerId, FragmentManager fm, Fragment fragment, String tag) {
        fm.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .add(containerId, fragment, tag)
                .commit();
    }

    /**
     * While the back stack holds an entry, a container fragment that implements
     * FragmentOnBackPressedListener handles back itself. Otherwise back behaves as usual, which
     * pops the back stack or leaves the activity.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        if (fragment instanceof FragmentOnBackPressedListener && fm.getBackStackEntryCount() > 0) {
            ((FragmentOnBackPressedListener) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
