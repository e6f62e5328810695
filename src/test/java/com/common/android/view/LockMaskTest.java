/*
 * Checks that LockMask lays one full-screen, clickable mask view over an activity's content and
 * removes it on closeMask. The LockMask singleton holds the mask, so showMask for a second
 * activity moves it there. tearDown destroys both LockMask and CustomActivityManager, so no mask
 * or recorded activity carries into the next test.
 */
package com.common.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.common.android.R;
import com.common.android.utils.CustomActivityManager;
import com.welvevel.android_make_cake.AppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockMaskTest {

    @After
    public void tearDown() {
        LockMask.destroy();
        CustomActivityManager.destroy();
    }

    @Test
    public void showMaskCoversContentUntilClosed() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child count before any mask; the mask is then expected at exactly this index.
        int children = content.getChildCount();

        // Both built-in layouts and a layout given by resource id must behave the same way.
        for (int layoutId : new int[]{LockMask.DEFAULT_UI_1, LockMask.DEFAULT_UI_2, R.layout.layout_lock_mask_default1}) {
            LockMask.getInstance().showMask(activity, layoutId, 0);
            // Showing twice for the same activity must still add only one view.
            LockMask.getInstance().showMask(activity, layoutId, 0);
            assertEquals(children + 1, content.getChildCount());
            View mask = content.getChildAt(children);
            assertEquals(R.id.screen_mask, mask.getId());
            // Being clickable lets the mask take touches instead of the views beneath it.
            assertTrue(mask.isClickable());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mask.getLayoutParams().width);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mask.getLayoutParams().height);

            LockMask.getInstance().closeMask();
            // Closing restores the original child count, so nothing is left behind.
            assertEquals(children, content.getChildCount());
            assertNull(content.findViewById(R.id.screen_mask));
        }
    }

    @Test
    public void showMaskForAnotherActivityMovesMaskToIt() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        InnerWebViewActivity web = Robolectric.buildActivity(InnerWebViewActivity.class).setup().get();

        LockMask.getInstance().showMask(game, LockMask.DEFAULT_UI_2, 0);
        LockMask.getInstance().showMask(web, LockMask.DEFAULT_UI_2, 0);
        // The mask leaves the first activity once it is shown for the second.
        assertNull(game.findViewById(R.id.screen_mask));
        assertNotNull(web.findViewById(R.id.screen_mask));

        LockMask.getInstance().closeMask();
        assertNull(web.findViewById(R.id.screen_mask));
    }
}
