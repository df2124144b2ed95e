/*
 * Builds an AdMob AdRequest and registers a fixed set of device hashes as test devices. Requests
 * sent from those devices receive test ads instead of live ones.
 */
package ru.obvalix.partygames.ads_helper;

import com.google.android.gms.ads.AdRequest;

public class AdsHelper {

    /**
     * Creates a new builder on every call, so each caller gets its own request. The device list is
     * hard-coded, and changing it means editing this chain.
     */
    public static AdRequest getAdRequestWithTestHash() {
        return new AdRequest.Builder()
                .addTestDevice("E783F7E0594A340CBE4E3129DEBB6B99")
                .addTestDevice("152E64A31BA57F717CE49317C27C0AE4")
                .addTestDevice("3C4136B4F964BCD60186390164BAFD63")
                .addTestDevice("7B03D150D1B86CFCFC203364EACC7E9E")
                .addTestDevice("56C3BF514749FE1594EF8CFFC7ECCBE8")
                .addTestDevice("81D94105C45696EABB951F7EA88DF4CE")
                .addTestDevice("9F60D35D958C2A74E9B1127518925D5E")
                .addTestDevice("BFD8FE87D3289D86A67F33A91ACC0A41")
                .addTestDevice("33C1261A62A8BF8D30713A7AB58F9D48")
                .addTestDevice("E3E02265007744BA8E6DA5AC41CC1FEC")
                .addTestDevice("063C89120796DF57E9DCDF40214C5767")
                .addTestDevice("C030C44C5D309A4F55B7F18AAB23CB00")
                .addTestDevice("A2AD8BE840A0228EB94C4B6BB9CCF909")
                .addTestDevice("B71262E6068CEE75217AA93C6C0491B1")
                .addTestDevice("A9FF453F2E1315ED00F882F448D5EC43")
                .build();
    }

}
