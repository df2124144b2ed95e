/*
 * Base class for the Robolectric tests. Before each test it drops the cached AppPreferences state
 * and the DatabaseHelper singleton, then registers a billing service for the Play Store bind
 * intent. Its helpers start an activity and drain the main looper, so posted work has run before a
 * test asserts.
 */
package ru.obvalix.partygames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test starts as a new install on a device with the Play Store: the app's singletons are
 * dropped, since one JVM runs all tests, and the billing stand-in answers the bind intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected AppPreferences prefs = AppPreferences.getInstance();
    protected PlayStoreBillingService store;

    @Before
    public void newInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Dropping the cached preferences and editor keeps references tied to an earlier test's
        // application from being reused.
        prefs.mSettings = null;
        prefs.editor = null;
        // mInstance is private, so reflection reaches it. An open helper is closed and the field
        // is nulled, so no database helper from an earlier test survives into this one.
        Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DatabaseHelper) instance.get(null)).close();
            instance.set(null, null);
        }
        store = PlayStoreBillingService.register(app);
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. idle() then runs
        // the tasks those steps posted to the main looper.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
