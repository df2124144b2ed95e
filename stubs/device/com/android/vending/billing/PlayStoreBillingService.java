// Stand-in for the Play Store's billing service (stubs/), the device's part, not the app's: it
// prices the products of its own table and never sells (every buy request is answered unpaid).
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    /** productId to its price, as the store shows it. */
    public final Map<String, String> products = new TreeMap<>();
    /** The products that buy intents were asked for, in order. */
    public final ArrayList<String> buyRequests = new ArrayList<>();

    public PlayStoreBillingService() {
        products.put("disable_ads", "59 руб.");
    }

    /** Makes this service answer the bind intent, as a device with the Play Store does. */
    public static PlayStoreBillingService register(Application application) {
        PlayStoreBillingService service = new PlayStoreBillingService();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", PlayStoreBillingService.class.getName()),
                service);
        return service;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(productId)) {
                try {
                    details.add(new JSONObject().put("productId", productId)
                            .put("price", products.get(productId)).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        buyRequests.add(sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }
}
