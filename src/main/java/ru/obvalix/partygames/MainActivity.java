/*
 * Serves as the start screen: it shows the title and a start button that opens game selection, and
 * shows a privacy-policy dialog until the user accepts it. It also binds the Google Play in-app
 * billing service. Once the service connects, it looks up the details of the disable_ads product
 * and stores its price in the app preferences. The service is unbound in onDestroy if it
 * connected.
 */
package ru.obvalix.partygames;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private Typeface typefaceNeskid;

    private TextView tvMainTitle;
    private Button btnStart;

    private AppPreferences appPref = AppPreferences.getInstance();
    private Context context;

    //IN APP BILLING
    private IInAppBillingService mService;
    /**
     * onServiceConnected triggers the price query, so the query never runs before the binding
     * completes; mService is null until then.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            settingsAdvertising();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getApplicationContext();
        initViews();

        initInAppPurchase();

        // Shown on each launch until acceptance is recorded; false selects the blocking
        // accept-or-exit form.
        if (!appPref.isPrivacyPoliceAccept(context)) {
            showPrivacyPolicy(false);
        }
    }

    /**
     * isPrivacy true gives a plain dialog with an OK button. False gives a non-cancelable one
     * where accept stores consent and exit closes this activity.
     */
    private void showPrivacyPolicy(boolean isPrivacy) {
        final View viewDialogPrivacy = getLayoutInflater().inflate(R.layout.dialog_privacy, null);
        final WebView wvPrivacy = viewDialogPrivacy.findViewById(R.id.wvPrivacy);
        final TextView tvLangPrivacy = viewDialogPrivacy.findViewById(R.id.tvLangPrivacy);
        String lang = Locale.getDefault().getLanguage();
        // A fixed set of language codes, ru among them, gets the Russian page first and every
        // other locale gets English; the user can switch either way in the dialog.
        if (lang.toLowerCase().equals("ru")
                || lang.toLowerCase().equals("ab")
                || lang.toLowerCase().equals("be")
                || lang.toLowerCase().equals("kk")
                || lang.toLowerCase().equals("ky")
                || lang.toLowerCase().equals("tg")
                || lang.toLowerCase().equals("uk")
                || lang.toLowerCase().equals("uz")
                ) {
            loadPrivacyPolicy(wvPrivacy, "RU", tvLangPrivacy);
        } else {
            loadPrivacyPolicy(wvPrivacy, "EN", tvLangPrivacy);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setView(viewDialogPrivacy);
        if (isPrivacy) {
            dialog.setPositiveButton("Ок", null);
        } else {
            dialog.setCancelable(false);
            dialog.setPositiveButton("Принять", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    appPref.setPrivacyPoliceStateAccept(context);
                }
            }).setNegativeButton("Выйти", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MainActivity.this.finish();
                }
            });
        }
        dialog.create();
        dialog.show();
    }

    /**
     * Loads one bundled HTML policy from assets into the WebView and sets the label to the other
     * language. Tapping the label calls this method again with that language, which re-arms the
     * label, so it keeps toggling.
     */
    private void loadPrivacyPolicy(WebView wvPrivacy, String lang, TextView tvLangPrivacy) {
        wvPrivacy.getSettings().setLoadWithOverviewMode(true);
        wvPrivacy.getSettings().setUseWideViewPort(true);
        wvPrivacy.getSettings().setJavaScriptEnabled(true);
        String userAgent = "Mozilla/5.0 (Linux; Android 6.0; Android SDK built for x86 Build/MASTER; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/44.0.2403.119 Mobile Safari/537.36";
        wvPrivacy.getSettings().setUserAgentString(userAgent);
        // English is the default, so a lang value other than RU or EN still loads the English
        // page.
        String url = "file:///android_asset/privacy_policy_en.html";
        switch (lang) {
            case "RU": {
                tvLangPrivacy.setText("EN");
                tvLangPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadPrivacyPolicy(wvPrivacy, "EN", tvLangPrivacy);
                    }
                });
                url = "file:///android_asset/privacy_policy_ru.html";
                break;
            }
            case "EN": {
                tvLangPrivacy.setText("RU");
                tvLangPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadPrivacyPolicy(wvPrivacy, "RU", tvLangPrivacy);
                    }
                });
                url = "file:///android_asset/privacy_policy_en.html";
                break;
            }
        }
        wvPrivacy.loadUrl(url);
    }

    private void initViews() {
        typefaceNeskid = Typeface.createFromAsset(getAssets(), "neskid.ttf");

        tvMainTitle = findViewById(R.id.tvMainTitle);
        btnStart = findViewById(R.id.btnStart);

        tvMainTitle.setTypeface(typefaceNeskid);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SelectGameActivity.class));
            }
        });
    }

    /**
     * Binds explicitly to the billing service in the com.android.vending package; the result
     * arrives later through mServiceConn.
     */
    private void initInAppPurchase() {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the billing service (API version 3, in-app type) for the details of the single
     * disable_ads product and saves its price string; any other returned product is ignored.
     */
    private void settingsAdvertising() {

        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("disable_ads");

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails;

        try {
            skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            // Response code 0 is the billing API's success value; any other code leaves the stored
            // price as it was.
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    if (sku.equals("disable_ads")) {
                        appPref.setAdsPrice(context, price);
                    }
                }
            }
        } catch (RemoteException e) {
            // A remote failure or malformed JSON is only logged, and any earlier stored price
            // stays in place.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when a connection delivered a binder.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

}
