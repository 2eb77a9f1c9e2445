/*
 * Checks CircularViewPagerHandler's wrap-around on a bare three-page ViewPager with a minimal
 * adapter. The handler is fed scroll-state changes directly, with no real touch. A drag that goes
 * straight to idle moves page 0 to page 2, and the next one moves 2 back to 0. A drag that settles
 * in between leaves page 1 where it is.
 */
package com.elmevel.tendsecure.util;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CircularViewPagerHandlerTest {

    @Test
    public void dragAgainstAnEndWrapsAround() {
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Three pages put the ends at positions 0 and 2.
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity is the
                // right match.
                return view == object;
            }
        });
        CircularViewPagerHandler handler = new CircularViewPagerHandler(pager.getContext(), pager);

        handler.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        handler.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        // Going straight from DRAGGING to IDLE on page 0 counts as a drag against the first end,
        // and the handler wraps to the last page, 2.
        assertEquals(2, pager.getCurrentItem());

        handler.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        handler.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(0, pager.getCurrentItem());

        // false makes the move to page 1 instant, with no smooth scroll.
        pager.setCurrentItem(1, false);
        handler.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        handler.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
        // With SETTLING between the drag and idle, the page is left at 1 and no wrap happens.
        handler.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(1, pager.getCurrentItem());
    }
}
