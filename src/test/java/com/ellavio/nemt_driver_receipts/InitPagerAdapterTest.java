/*
 * Checks that InitPagerAdapter turns a list of fragments into pager pages in list order. A bare
 * FragmentActivity hosts a ViewPager built in code, and each page is selected in turn. Idling the
 * main looper lets the pending fragment transaction commit before the test checks that the page's
 * fragment is added and is the instance instantiateItem returns.
 */
package com.ellavio.nemt_driver_receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ellavio.nemt_driver_receipts.Adapters.InitPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitPagerAdapterTest {

    @Test
    public void eachFragmentIsAPageInOrder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A fragment pager adds its pages into the container by id, so the pager needs one.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        List<Fragment> pages = Arrays.asList(new Fragment(), new Fragment(), new Fragment());
        pager.setAdapter(new InitPagerAdapter(activity.getSupportFragmentManager(), pages));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < pages.size(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pages.get(i).isAdded());
            assertSame(pages.get(i), pager.getAdapter().instantiateItem(pager, i));
        }
    }
}
