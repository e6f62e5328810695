/*
 * Launches the game activity AppActivity and checks what its lifecycle does. On create it shows an
 * LQ_glView, sets up MkSDK and records itself as main and top activity in CustomActivityManager.
 * On pause it lays a black cover over the GL view, and on resume it removes the cover at once, or
 * after a delay when returning from another in-app activity. It also checks the engine hooks read
 * from manifest meta-data and the diagonal DeviceInfo reports. tearDown resets
 * CustomActivityManager so activities do not leak between tests.
 */
package com.welvevel.android_make_cake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.common.android.view.InnerWebViewActivity;
import com.common.lqview.LQ_glView;
import com.zenlerix.base.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @After
    public void tearDown() {
        CustomActivityManager.destroy();
    }

    @Test
    public void launchShowsGlViewAndSetsUpSdk() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(activity.getGLSurfaceView() instanceof LQ_glView);
        assertTrue(activity.getGLSurfaceView().isShown());
        assertNotNull(MkSDK.getInstance());
        assertSame(activity, CustomActivityManager.getInstance().getMainActivity());
        assertSame(activity, CustomActivityManager.getInstance().getTopActivity());
        assertSame(activity.getApplication(), CustomActivityManager.getInstance().getApplication());
    }

    @Test
    public void pauseCoversGlViewAndResumeRemovesCoverAtOnce() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The cover is added to the GL view's parent, so the child counts below are taken there.
        ViewGroup parent = (ViewGroup) controller.get().getGLSurfaceView().getParent();

        controller.pause();
        // The cover sits above the GL view as the second child.
        assertEquals(2, parent.getChildCount());
        View cover = parent.getChildAt(1);
        assertEquals(Color.BLACK, ((ColorDrawable) cover.getBackground()).getColor());

        controller.resume();
        // Resuming after the activity's own pause removes the cover with no delay.
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void resumeFromInAppActivityRemovesCoverAfter200ms() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ViewGroup parent = (ViewGroup) controller.get().getGLSurfaceView().getParent();

        controller.pause();
        // Pausing the web activity records it as the paused one, so the game's next resume counts
        // as returning from inside the app.
        Robolectric.buildActivity(InnerWebViewActivity.class).setup().pause();
        controller.resume();
        assertEquals(2, parent.getChildCount());

        // The main looper's clock is advanced by hand: at 199 ms the cover is still there, and one
        // more millisecond, reaching 200 ms, runs its removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals(2, parent.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void engineHooksFollowManifest() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(32, activity.getPlatformCode());
        assertFalse(activity.getDebugMode());
        assertTrue(activity.enableEvent());

        // Changing DebugMode in the installed package's meta-data shows on the very next calls, so
        // both hooks read it each time; enableEvent flips to the opposite value.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("DebugMode", true);
        assertTrue(activity.getDebugMode());
        assertFalse(activity.enableEvent());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void diagonalOfRunningGameActivity() {
        // DeviceInfo is read only after the activity is set up; the expected value is sqrt(518400
        // + 1638400) ≈ 1468.6 px over 320 dpi, about 4.59.
        Robolectric.buildActivity(AppActivity.class).setup();
        // 720 x 1280 px at 320 dpi
        assertEquals(Math.sqrt(720 * 720 + 1280 * 1280) / 320, DeviceInfo.getDiagonal(), 0.001);
    }
}
