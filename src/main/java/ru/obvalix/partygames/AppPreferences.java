/*
 * Gives the app one shared point for reading and writing a few flags and a price string in the
 * private preferences file named by APP_PREFERENCES. The single instance is built when the class
 * loads. The first getter or setter call opens the preferences with the context it is given and
 * caches them, along with one editor that every write reuses. Yes/no flags are stored as int 1 or
 * 0 and read back as "equals 1", so a key that was never written reads as false. Writes go through
 * apply, so they return before the data reaches disk.
 */
package ru.obvalix.partygames;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * This class is using for single access to Shared Preferences
 *
 * File settings name: mysettings
 *
 */

public class AppPreferences {

    public static final String IS_RATED_APP = "is_rated_app"; //Parameter: 0 - isn't rated, 1 - is rated.
    public static final String PRIVACY_POLICE_STATE = "privacy_police_state";

    public static final String INAPP_ID_DISABLE_ADS = "disable_ads";

    /**
     * Values meant for ADS_STATE; getAdsState defaults to 0, so a state that was never stored
     * reads as not purchased.
     */
    public static final int ADS_IS_PURCHASED = 1;
    public static final int ADS_NOT_PURCHASED = 0;

    /**
     * Created eagerly in the static block below, so getInstance never returns null.
     */
    private static AppPreferences instance;
    static {
        instance = new AppPreferences();
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    private AppPreferences() { }

    public static final String DISABLE_ADS_PRICE = "disable_ads_price";
    public static final String ADS_STATE = "ads_state";

    public static final String APP_PREFERENCES = "mysettings";
    /**
     * Cached on first use and kept for the life of the instance; once it is set, the context
     * passed to later calls is not used for the lookup.
     */
    SharedPreferences mSettings;
    SharedPreferences.Editor editor;

    //Private Methods:

    private int getSettings(Context context, String preferences, int defaultValue) {
        // The same lazy opening is repeated in each helper, so whichever method runs first opens
        // the file.
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        }
        return mSettings.getInt(preferences, defaultValue);
    }

    private String getStringSettings(Context context, String preferences, String defaultValue) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        }
        return mSettings.getString(preferences, defaultValue);
    }

    private void setSettings(Context context, String preferences, int setValue) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        }

        // One editor is created and then reused; every put is followed by its own apply, so each
        // value is committed separately.
        if (editor == null) {
            editor = mSettings.edit();
        }

        editor.putInt(preferences, setValue);
        editor.apply();
    }

    private void setSettings(Context context, String preferences, String setValue) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        }

        if (editor == null) {
            editor = mSettings.edit();
        }

        editor.putString(preferences, setValue);
        editor.apply();
    }

    //Public Methods:

    public void setAdsState(Context context, int state) {
        setSettings(context, ADS_STATE, state);
    }

    public int getAdsState(Context context) {
        return getSettings(context, ADS_STATE, 0);
    }

    public void setIsRatedApp(Context context) {
        setSettings(context, IS_RATED_APP, 1);
    }

    public boolean isRatedApp(Context context) {
        return getSettings(context, IS_RATED_APP, 0) == 1;
    }

    public void setAdsPrice(Context context, String price) {
        setSettings(context, DISABLE_ADS_PRICE, price);
    }

    public String getAdsPrice(Context context) {
        // Returns this fixed default string until setAdsPrice has stored a value.
        return getStringSettings(context, DISABLE_ADS_PRICE, "49 руб.");
    }

    public void setPrivacyPoliceStateAccept (Context context) {
        setSettings(context, PRIVACY_POLICE_STATE, 1);
    }

    public boolean isPrivacyPoliceAccept (Context context) {
       return getSettings(context, PRIVACY_POLICE_STATE, 0) == 1;
    }

}
