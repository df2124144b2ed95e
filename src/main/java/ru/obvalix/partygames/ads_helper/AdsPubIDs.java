/*
 * Exposes AdMob identifier strings as constants for two ad units and the application.
 */
package ru.obvalix.partygames.ads_helper;

public class AdsPubIDs {

    public static final String PUB_ID_BANNER_SCREEN_GAME = "ca-app-pub-0000000000000000/0000000000";
    public static final String PUB_ID_INTERSTITIAL_SCREEN_GAME = "ca-app-pub-0000000000000000/0000000001";
    /**
     * The application ID uses a tilde separator, while the ad unit IDs above use a slash.
     */
    public static final String PUB_ID_APPLICATION = "ca-app-pub-0000000000000000~0000000000";

}
