/*
 * Checks AppPreferences on a new install. Each getter first returns its default. After the four
 * setters run, the values are read straight from the "mysettings" file and back through the
 * getters, which pins both the storage keys and how each value is stored.
 */
package ru.obvalix.partygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

public class AppPreferencesTest extends AppTestBase {

    @Test
    public void defaultsUntilSetThenKeptInTheSettingsFile() {
        assertEquals("49 руб.", prefs.getAdsPrice(app));
        assertFalse(prefs.isRatedApp(app));
        assertFalse(prefs.isPrivacyPoliceAccept(app));
        assertEquals(AppPreferences.ADS_NOT_PURCHASED, prefs.getAdsState(app));

        prefs.setAdsPrice(app, "59 руб.");
        prefs.setIsRatedApp(app);
        prefs.setPrivacyPoliceStateAccept(app);
        prefs.setAdsState(app, AppPreferences.ADS_IS_PURCHASED);

        SharedPreferences file = app.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        assertEquals("59 руб.", file.getString(AppPreferences.DISABLE_ADS_PRICE, null));
        // The rated and privacy flags are stored as the int 1. Reading with a default of 0 makes a
        // missing key fail the check.
        assertEquals(1, file.getInt(AppPreferences.IS_RATED_APP, 0));
        assertEquals(1, file.getInt(AppPreferences.PRIVACY_POLICE_STATE, 0));
        assertEquals(AppPreferences.ADS_IS_PURCHASED, file.getInt(AppPreferences.ADS_STATE, 0));
        assertEquals("59 руб.", prefs.getAdsPrice(app));
        assertTrue(prefs.isRatedApp(app));
        assertTrue(prefs.isPrivacyPoliceAccept(app));
        assertEquals(AppPreferences.ADS_IS_PURCHASED, prefs.getAdsState(app));
    }
}
