/*
 * Robolectric test that finds the launcher activity through the package manager's launch intent
 * instead of naming a class. It builds that activity through setup and checks that each designer
 * button starts the expected activity.
 */
package com.brilevia.digitalcircuitdesign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher entry names it, then opens each designer from its button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensBothDesigners() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded from the intent's component name and narrowed to Activity, so the
        // test follows whatever the launch entry resolves to.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        main.findViewById(R.id.combinationalButton).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // start made by the sequential button.
        assertEquals(combinationalDesign.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.sequentialButton).performClick();
        assertEquals(stateDiagram.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
