/*
 * Lists the fant packs stored in the database and lets the player open any pack to see its
 * description, best feedback and rating. From that pack dialog, a free pack can be started in
 * GameScreen, and a free or purchased pack can be rated and reviewed; the review is composed into
 * an email handed to a mail app. A footer link opens the privacy policy from bundled HTML files,
 * chosen by device language with a toggle to the other language. onCreate binds the in-app billing
 * service, which is used to buy ad removal; onActivityResult records the purchase, rebuilds the
 * list and thanks the player. The dialog fields hold the latest dialogs so that later handlers can
 * dismiss them, and mService stays null until the service connects.
 */
package ru.obvalix.partygames;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvalix.partygames.adapters.AdapterFantPacks;
import ru.obvalix.partygames.objects.FantPack;

/**
 * The main screen: a list of fant packs plus the privacy-policy and ad-removal purchase flows.
 */
public class SelectGameActivity extends AppCompatActivity {

    /**
     * Application context, used for preferences, the database, the adapter and toasts; dialogs are
     * built with the activity instead, because an AlertDialog needs an activity window.
     */
    private Context context;

    /**
     * Shared preferences holder read for the ads state, the ad-removal price and privacy
     * acceptance, and written when a purchase or acceptance happens.
     */
    AppPreferences appPref = AppPreferences.getInstance();

    private Typeface typefaceNeskid, typefaceRobotoMedium, typefaceRobotoLight, typefaceRobotoBold;

    private TextView tvMainTitle, tvPrivacyPolice;

    private ListView lvGames;

    /**
     * Each open of a pack dialog or feedback dialog overwrites these fields, and the click
     * handlers read them at click time to dismiss the one currently shown.
     */
    private Dialog dialogPackInfo, dialogFeedback;

    DatabaseHelper dbHelper;

    AdapterFantPacks adapterFantPacks;

    /**
     * The same list instance backs the adapter, and item click positions index into it, so it must
     * always be replaced together with the adapter.
     */
    List<FantPack> listPack;

    /**
     * Order matters: initViews must find lvGames and load fonts before showFantsPacks uses them,
     * and dbHelper must exist before the packs are read.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_game_layout);

        context = getApplicationContext();

        initViews();

        dbHelper = DatabaseHelper.getInstance(context);

        showFantsPacks();

        // Binding is asynchronous, so mService stays null until onServiceConnected runs.
        initInAppPurchase();
    }


    /* Показ всех наборов фант в списке с возможностью просмотра информации о наборе */
    private void showFantsPacks(){

        // Reads the packs again on every call, so calling this after a purchase shows the updated
        // state.
        listPack = dbHelper.getAllPacks();

        adapterFantPacks = new AdapterFantPacks(context, R.layout.item_fant_pack, listPack);

        lvGames.setAdapter(adapterFantPacks);

        // The list position is used directly as an index into listPack, which matches because the
        // adapter was built from that same list.
        lvGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDialogStandardFant(listPack.get(position));
            }
        });

    }


    /* Диалог с информацией о наборе: описание, лучший отзыв, рейтинг. В нём можно
    * перейти к написанию отзыва или начать игру с этим набором фант */
    private void openDialogStandardFant(final FantPack fantPack) {

        // Inflated without a parent because the view becomes the content of an AlertDialog.
        View view = getLayoutInflater().inflate(R.layout.dialog_pack_info, null);

        TextView tvDialogPackTitle = view.findViewById(R.id.tvDialogPackTitle);

        TextView tvDialogPackDescription = view.findViewById(R.id.tvDialogPackDescription);

        TextView tvDialogAuthorName = view.findViewById(R.id.tvDialogAuthorName);

        TextView tvDialogFeedback = view.findViewById(R.id.tvDialogFeedback);

        TextView tvBtnSendRate = view.findViewById(R.id.tvBtnSendRate);

        final CheckBox chbDialogPackAds = view.findViewById(R.id.chbDialogPackAds);

        Button btnPackStart = view.findViewById(R.id.btnPackStart);

        RatingBar rbDialogRatePack = view.findViewById(R.id.rbDialogRatePack);

        tvDialogPackTitle.setTypeface(typefaceRobotoBold);

        tvDialogPackDescription.setTypeface(typefaceRobotoMedium);

        tvDialogAuthorName.setTypeface(typefaceRobotoMedium);

        tvDialogFeedback.setTypeface(typefaceRobotoMedium);

        tvBtnSendRate.setTypeface(typefaceRobotoBold);

        chbDialogPackAds.setTypeface(typefaceRobotoMedium);

        tvDialogPackTitle.setText(fantPack.getTitle());

        tvDialogPackDescription.setText(fantPack.getDescription());

        tvDialogFeedback.setText(fantPack.getBestFeedback());

        // The pack rate is cast to float because RatingBar only accepts float ratings.
        rbDialogRatePack.setRating((float)fantPack.getRate());


        /* Для бесплатного набора, пока реклама не отключена, показывается отмеченная галочка
        * рекламы. При попытке снять её галочка остаётся, а пользователю предлагается купить
        * отключение рекламы во всех наборах */

        if(fantPack.isFree()){


            // A stored ads state of 0 means ads are not disabled; onActivityResult writes 1 after
            // the disable_ads purchase, which makes later dialogs take the GONE branch.
            if(appPref.getAdsState(context) == 0) {

                chbDialogPackAds.setVisibility(View.VISIBLE);

                // Checked before the listener is attached, so setting the initial state does not
                // trigger the purchase prompt.
                chbDialogPackAds.setChecked(true);

                chbDialogPackAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (!isChecked) {

                            // Re-checking the box calls the listener again with isChecked true,
                            // which does nothing, so this cannot loop; the prompt appears once per
                            // uncheck attempt.
                            chbDialogPackAds.setChecked(true);

                            new AlertDialog.Builder(SelectGameActivity.this)
                                    .setMessage("Поддержите проект и отключите рекламу во всех наборах" +
                                            "(в которых она есть) всего за: "
                                            + appPref.getAdsPrice(context))
                                    .setPositiveButton("Отключить рекламу", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {

                                                // Asks billing API version 3 for a buy intent for
                                                // the in-app product disable_ads, passing the last
                                                // string as the developer payload.
                                                Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "disable_ads"
                                                        , "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                                // Request code 1001 is the value onActivityResult
                                                // checks before it reads purchase data.
                                                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
                                                        new Intent(), 0, 0, 0);

                                            } catch (IntentSender.SendIntentException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton("Не отключать", null).create().show();


                        }

                    }
                });

            }else{
                chbDialogPackAds.setVisibility(View.GONE);
            }

            /* Бесплатный набор можно сразу запустить */

            btnPackStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // openGameScreen also dismisses dialogPackInfo, which by then refers to this
                    // dialog.
                    openGameScreen(fantPack.getPackId());

                }
            });

        } else if(!fantPack.isFree()) {





        }

        /* Отзыв можно оставить только к бесплатному или купленному набору */

        tvBtnSendRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(fantPack.isFree() || fantPack.isPurchased()) {

                    // The pack dialog is closed first, so only the feedback dialog stays on
                    // screen.
                    dialogPackInfo.dismiss();

                    View viewRate = getLayoutInflater().inflate(R.layout.dialog_rate_pack, null);

                    RatingBar rbDialogRatePack = viewRate.findViewById(R.id.rbDialogRatePack);

                    Button btnSendFeedback = viewRate.findViewById(R.id.btnSendFeedback);

                    TextView tvTitleFeedback = viewRate.findViewById(R.id.tvTitleFeedback);

                    final TextView tvRateValue = viewRate.findViewById(R.id.tvRateValue);

                    final CheckBox chbSendFeedback = viewRate.findViewById(R.id.chbSendFeedback);

                    final EditText etFeedBackName = viewRate.findViewById(R.id.etFeedBackName);

                    final EditText etFeedBackMsg = viewRate.findViewById(R.id.etFeedBackMsg);

                    // "0.0" is the no-rating marker: a float rating of 0 prints as "0.0", and the
                    // send handler refuses to send while the text still equals it.
                    tvRateValue.setText("0.0");

                    rbDialogRatePack.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // Mirrors the star rating as text, for example 3.5 stars gives "3.5";
                            // returning the bar to zero shows "0.0" again and blocks sending.
                            tvRateValue.setText(""+rating);
                        }
                    });

                    btnSendFeedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            /* Перед отправкой отзыва проверяем длину его текста и наличие оценки */

                            if(etFeedBackMsg.getText().toString().length() < 5)
                                Toast.makeText(context, "Текст сообщения слишком короткий", Toast.LENGTH_SHORT).show();
                            else if(tvRateValue.getText().equals("0.0"))
                                Toast.makeText(context, "Поставьте оценку звездочками", Toast.LENGTH_SHORT).show();
                            else{

                                // The pack title goes into both the subject and the body so the
                                // recipient can tell which pack is being rated.
                                String subject = "Фанты. Набор: " + fantPack.getTitle();
                                StringBuilder body = new StringBuilder();


                                body.append("Здравствуйте.");
                                body.append("\n");
                                body.append("\n");
                                body.append("Моя оценка набору \"" + fantPack.getTitle() + "\": " +
                                        tvRateValue.getText().toString() + " .");
                                body.append("\n");
                                body.append("Комментарий: " + etFeedBackMsg.getText().toString());
                                body.append("\n");
                                body.append("\n");
                                body.append("С уважением,");
                                // An empty name field signs the letter as an anonymous user
                                // instead of leaving a bare comma.
                                if(etFeedBackName.getText().toString().length() > 0)
                                    body.append(" " + etFeedBackName.getText().toString() + ".");
                                else
                                    body.append(" анонимный пользователь.");


                                // The checkbox only adds a request line to the body; the recipient
                                // address does not change.
                                if(chbSendFeedback.isChecked()) {
                                    body.append("\n" + "Копию письма отправить автору набора " +
                                            fantPack.getAuthorName());
                                }


                                // ACTION_SENDTO with a mailto URI limits the handlers to email
                                // apps, and the chooser lets the player pick one.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                                "mailto","feedback@support.example", null));

                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());

                                startActivity(Intent.createChooser(emailIntent, "Выберите почтовый клиент."));
                                // Closed right after the chooser starts, whether or not the mail
                                // is actually sent.
                                dialogFeedback.dismiss();

                            }

                        }
                    });


                    tvTitleFeedback.setTypeface(typefaceRobotoMedium);
                    tvRateValue.setTypeface(typefaceRobotoMedium);
                    etFeedBackName.setTypeface(typefaceRobotoLight);
                    etFeedBackMsg.setTypeface(typefaceRobotoLight);
                    chbSendFeedback.setTypeface(typefaceRobotoMedium);


                    // Stored in the field so the send handler above can dismiss this dialog.
                    AlertDialog.Builder adb = new AlertDialog.Builder(SelectGameActivity.this).setView(viewRate);
                    dialogFeedback = adb.create();
                    dialogFeedback.show();

                }else{
                    // Paid packs that have not been purchased only get an explanation, with no
                    // feedback form.
                    new AlertDialog.Builder(SelectGameActivity.this)
                            .setMessage("Вы не можете оставить отзыв к этому набору," +
                                    " для начала его необходимо приобрести.")
                            .setPositiveButton("Ок", null).create().show();
                }

            }
        });

        // Assigned only after all listeners are set up; they read dialogPackInfo when clicked, so
        // they see this dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(this).setView(view);
        dialogPackInfo = adb.create();
        dialogPackInfo.show();

    }


    /* Открытие игрового экрана для игры с тем набором фант, на котором нажал игрок */
    private void openGameScreen(int packId) {

        // The pack id travels in the GameScreen.INTENT_PACK_ID extra, so GameScreen must read it
        // under that key.
        Intent intent = new Intent(this, GameScreen.class);

        intent.putExtra(GameScreen.INTENT_PACK_ID, packId);

        startActivity(intent);

        // Dismissed after startActivity, so the dialog is gone when the player returns to this
        // screen.
        dialogPackInfo.dismiss();

    }



    /* Инициализация всех форм, шрифтов и т.п. */
    private void initViews() {

        // Fonts are loaded once here and reused by every dialog this activity builds.
        typefaceNeskid = Typeface.createFromAsset(getAssets(), "neskid.ttf");
        typefaceRobotoBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        typefaceRobotoMedium = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        typefaceRobotoLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        tvMainTitle = findViewById(R.id.tvMainTitle);
        tvPrivacyPolice = findViewById(R.id.tvPrivacyPolice);

        lvGames = findViewById(R.id.lvGames);


        tvMainTitle.setTypeface(typefaceNeskid);

        tvPrivacyPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the stored acceptance decides whether the dialog is just informational
                // or requires a choice.
                showPrivacyPolicy(appPref.isPrivacyPoliceAccept(context));
            }
        });
    }


    /* Отобразить политику конфиденциальности во всплывающем диалоге. Если политика ещё не
    * принята, диалог нельзя закрыть без выбора: принять условия или выйти из приложения.
    * Если политика конфиденциальности уже принята, то окно просто покажет сами правила
    * и одну кнопку - Ок. */

    private void showPrivacyPolicy(boolean isPrivacy) {

        View view = getLayoutInflater().inflate(R.layout.dialog_privacy, null);

        WebView wvPrivacy = view.findViewById(R.id.wvPrivacy);

        TextView tvLangPrivacy = view.findViewById(R.id.tvLangPrivacy);

        // getLanguage returns a lowercase ISO 639 code such as "ru" or "en".
        String locale = Locale.getDefault().getLanguage();

        // These language codes get the Russian text; any other language, for example "de", falls
        // to English.
        if(locale.toLowerCase().equals("ru") || locale.toLowerCase().equals("ab")
                || locale.toLowerCase().equals("be") || locale.toLowerCase().equals("kk")
                || locale.toLowerCase().equals("ky") || locale.toLowerCase().equals("tg")
                || locale.toLowerCase().equals("uk") || locale.toLowerCase().equals("uz")) {
            loadPrivacyPolicy(wvPrivacy, "RU" , tvLangPrivacy);
        }else{
            loadPrivacyPolicy(wvPrivacy, "EN" , tvLangPrivacy);
        }

        // Built with the framework AlertDialog builder, unlike the pack dialogs, which use the
        // support library builder.
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this).setView(view);

        // Already accepted: one Ok button that just closes the dialog.
        if(isPrivacy){
            dialog.setPositiveButton("Ок", null);
        }else{
            // Not cancelable, so back or an outside tap cannot close it; Accept stores the
            // acceptance and Exit finishes the activity.
            dialog.setCancelable(false);
            dialog.setPositiveButton("Принять", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    appPref.setPrivacyPoliceStateAccept(context);
                }
            }).setNegativeButton("Выйти", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SelectGameActivity.this.finish();
                }
            });
        }

        dialog.create();
        dialog.show();

    }


    /* Загрузка содержимого файла HTML в веб вью */
    private void loadPrivacyPolicy(final WebView wvPrivacy, String lang, final TextView tvLangPrivacy) {

        // Overview mode with a wide viewport scales the page to fit the dialog width.
        wvPrivacy.getSettings().setLoadWithOverviewMode(true);
        wvPrivacy.getSettings().setUseWideViewPort(true);
        wvPrivacy.getSettings().setJavaScriptEnabled(true);

        /* Установка юзер-агента */

        String userAgent = "Mozilla/5.0 (Linux; Android 6.0; Android SDK built for x86 " +
                "Build/MASTER; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 " +
                "Chrome/44.0.2403.119 Mobile Safari/537.36";

        wvPrivacy.getSettings().setUserAgentString(userAgent);

        // The English page is the default, so a lang value other than RU or EN still loads
        // English.
        String url = "file:///android_asset/privacy_policy_en.html";

        switch (lang){

            case "RU":

                // The label shows the other language, and a tap reloads through this method, which
                // swaps the label and listener again, so the link toggles between RU and EN.
                tvLangPrivacy.setText("EN");

                tvLangPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPrivacyPolicy(wvPrivacy, "EN", tvLangPrivacy);
                    }
                });

                url = "file:///android_asset/privacy_policy_ru.html";

                break;

            case "EN":

                tvLangPrivacy.setText("RU");

                tvLangPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPrivacyPolicy(wvPrivacy, "RU", tvLangPrivacy);
                    }
                });

                url = "file:///android_asset/privacy_policy_en.html";

                break;

        }

        // Loads a file bundled in the app's assets folder; no network access is needed.
        wvPrivacy.loadUrl(url);

    }





    /* Инициализация Google In App Purchase */
    /* ================================================================================================================================= */
    IInAppBillingService mService;
    /**
     * Keeps mService in step with the binding: set when connected, cleared when the service
     * process goes away.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL interface so billing calls can be made on it.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Binds to the store's billing service; the package is set explicitly, so only that package's
     * service can answer the bind.
     */
    private void initInAppPurchase(){

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");

        serviceIntent.setPackage("com.android.vending");

        // BIND_AUTO_CREATE starts the service if it is not running; the result arrives later in
        // mServiceConn.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when a connection was established, meaning mService is non-null.
        if (mService != null) {
            unbindService(mServiceConn);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Handles only the purchase flow started with request code 1001, and only when the store
        // returned data.
        if (requestCode == 1001 && data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // On success the purchase JSON is parsed and its productId decides what was bought.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    if(sku.equals("disable_ads")) {
                        // Storing 1 turns ads off; openDialogStandardFant then hides the ads
                        // checkbox for free packs.
                        appPref.setAdsState(context, 1);
                    }

                    // The open pack dialog still shows the old ads checkbox, so it is closed
                    // before the list is rebuilt.
                    if(dialogPackInfo != null && dialogPackInfo.isShowing())
                        dialogPackInfo.dismiss();

                    // Reloads the packs so the list reflects the new purchase state.
                    showFantsPacks();

                    openThanksDialog(sku);

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only disable_ads has a message; any other product leaves it empty and shows a dialog with
     * just the Ok button.
     */
    private void openThanksDialog(String sku) {

        String message = "";

        switch (sku) {
            case "disable_ads":
                message = "Спасибо за покупку! Реклама больше не будет показываться.";
                break;
        }

        new android.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("Ок", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }
    /* ================================================================================================================================= */

}
