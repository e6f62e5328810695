/*
 * Exercises the state that the CustomActivityManager singleton keeps: the activity list read from
 * the manifest, the check for coming back from another in-app activity, the order in which it
 * falls back for an application context, and reset. tearDown calls destroy after each test, so
 * paused, main or top activities set in one test are not seen by the next.
 */
package com.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.android.view.InnerWebViewActivity;
import com.welvevel.android_make_cake.AppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityManagerTest {

    @After
    public void tearDown() {
        CustomActivityManager.destroy();
    }

    @Test
    public void listsManifestActivities() {
        Activity activity = Robolectric.buildActivity(AppActivity.class).get();
        // The list must hold the manifest's two activities in this order, because assertEquals
        // compares lists element by element.
        assertEquals(Arrays.asList(AppActivity.class.getName(), InnerWebViewActivity.class.getName()),
                CustomActivityManager.getActivitiesClass(activity, activity.getPackageName()));
    }

    @Test
    public void resumeFromInAppActivityOnlyAfterAnotherManifestActivity() {
        CustomActivityManager manager = CustomActivityManager.getInstance();
        Activity game = Robolectric.buildActivity(AppActivity.class).get();
        // With no paused activity recorded, the answer is false.
        assertFalse(manager.resumeFromInAppActivity(game));

        manager.setPausedActivity(game);
        // Pausing and resuming the same activity class does not count as returning from inside the
        // app.
        assertFalse(manager.resumeFromInAppActivity(game));

        Activity web = Robolectric.buildActivity(InnerWebViewActivity.class).get();
        manager.setPausedActivity(web);
        // A different manifest activity paused before the game resumes gives true; the reverse
        // case below holds too.
        assertTrue(manager.resumeFromInAppActivity(game));

        manager.setPausedActivity(game);
        assertTrue(manager.resumeFromInAppActivity(web));
    }

    @Test
    public void applicationContextFallsBackToMainThenTopActivity() {
        CustomActivityManager manager = CustomActivityManager.getInstance();
        assertNull(manager.getApplicationContext());

        Activity top = Robolectric.buildActivity(Activity.class).get();
        manager.setTopActivity(top);
        assertSame(top.getApplicationContext(), manager.getApplicationContext());

        Activity main = Robolectric.buildActivity(AppActivity.class).get();
        manager.setMainActivity(main);
        // A main activity takes priority over the top activity.
        assertSame(main.getApplicationContext(), manager.getApplicationContext());

        manager.setApplication(main.getApplication());
        // An application set explicitly wins over both activities.
        assertSame(main.getApplication(), manager.getApplicationContext());
    }

    @Test
    public void destroyDropsTheInstance() {
        CustomActivityManager manager = CustomActivityManager.getInstance();
        manager.setMainActivity(Robolectric.buildActivity(AppActivity.class).get());

        CustomActivityManager.destroy();
        // destroy drops the instance, so getInstance builds a fresh one with no main activity.
        assertNotSame(manager, CustomActivityManager.getInstance());
        assertNull(CustomActivityManager.getInstance().getMainActivity());
    }
}
