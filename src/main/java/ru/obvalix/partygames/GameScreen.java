/*
 * Runs one round of the party game for a single pack. It loads the pack whose id arrives in the
 * launching intent, announces a first player in a modal dialog, then takes each player through a
 * face-down card that flips open to a random task from the database. Tapping the back starts a
 * two-stage flip that swaps in the task text while the card is edge-on; the next and skip buttons
 * return the card to its back after a slide animation. A shared step counter, raised on each
 * opened card, decides when interstitial ads may appear on the next, skip and back paths, and the
 * time since creation decides whether leaving offers a rating prompt instead.
 */
package ru.obvalix.partygames;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import ru.obvalix.partygames.ads_helper.AdsHelper;
import ru.obvalix.partygames.ads_helper.AdsPubIDs;
import ru.obvalix.partygames.objects.Fant;
import ru.obvalix.partygames.objects.FantPack;
import ru.obvalix.partygames.objects.RandomSelectPlayer;

public class GameScreen extends AppCompatActivity {

    /**
     * Intent extra key for the id of the pack to play; it is read once in setCurrentValue.
     */
    public static final String INTENT_PACK_ID = "pack_id";

    /**
     * Pack id from the intent, or -1 when the extra is absent; every random draw uses it, so the
     * whole game stays in this pack.
     */
    int CURRENT_PACK_ID;
    FantPack currentFantPack;
    Typeface typefaceJack;
    Typeface typefaceNeskid;
    Typeface typefaceRobotoBold;
    TextView tvGameFantText;
    TextView tvGameFantTextBack;
    Button btnNextFant;
    Button btnSkipFant;
    Button btnFirstPlayer;
    DatabaseHelper dbHelper;
    Context context;
    AppPreferences appPref = AppPreferences.getInstance();
    /**
     * Cards opened since start or since the last interstitial shown from the next or skip path; it
     * is reset to 0 when such an ad is shown, or when an ad shown on back is closed.
     */
    int stepCounter = 0;

    private Dialog dialogFirstPlayer;
    private Dialog dialogSkipFant;
    private Dialog dialogRateApp;


    /**
     * Created only when the ads state is 0 at startup and null otherwise, which is why the next
     * and skip handlers check that state before touching it.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Set at the end of onCreate; onBackPressed measures the session length from it.
     */
    private long timeStartGame;

    /**
     * On back, an interstitial is considered only once at least this many cards have been opened.
     */
    private static final int MIN_STEP_FOR_SHOW_ADS_ONBACK = 2;
    /**
     * With 5, the first tap on next or skip after the fifth card opens is the first one that can
     * show an ad.
     */
    private static final int STEPS_BETWEEN_ADS = 5;
    private int countAdsShow = 0;
    /**
     * Action codes for updateGameScreen: turn the card to its back for the next player, or reveal
     * a new task.
     */
    private static final int ACTION_NEXT_PLAYER = 2;
    private static final int ACTION_OPEN_NEW_FANT = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_screen);

        context = getApplicationContext();
        dbHelper = DatabaseHelper.getInstance(context);
        // Views must exist before setCurrentValue, because it opens the first-player dialog, which
        // sets typefaces and button visibility.
        initViews();
        setCurrentValue();

        //Ads init
        if (appPref.getAdsState(context) == 0) {
            // Only ads state 0 starts the ads SDK and loads the banner and the first interstitial;
            // with any other value both ad fields stay null.
            MobileAds.initialize(this, AdsPubIDs.PUB_ID_APPLICATION);
            initAdMob();
        }

        //rateApp init
        timeStartGame = System.currentTimeMillis();
    }

    private void initAdMob() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdsHelper.getAdRequestWithTestHash();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AdsPubIDs.PUB_ID_INTERSTITIAL_SCREEN_GAME);
        // Preloads the first interstitial so one may be ready by the time the step threshold is
        // reached.
        requestNewInterstitial();
    }

    /**
     * Called at startup and whenever the threshold is reached with no ad loaded, so a later
     * qualifying tap can show one.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = AdsHelper.getAdRequestWithTestHash();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Reads the pack id, fetches the pack for its player limit, then starts the round with the
     * first-player dialog.
     */
    private void setCurrentValue() {
        CURRENT_PACK_ID = getIntent().getIntExtra(INTENT_PACK_ID, -1);
        currentFantPack = dbHelper.getPack(CURRENT_PACK_ID);

        openDialogFirstPlayer();
    }

    private void openDialogFirstPlayer() {
        // Until the dialog is dismissed, only the first-player button shows; next and skip are
        // removed from the layout.
        btnFirstPlayer.setVisibility(View.VISIBLE);
        btnSkipFant.setVisibility(View.GONE);
        btnNextFant.setVisibility(View.GONE);

        View viewDialogFirstPlayer = getLayoutInflater().inflate(R.layout.dialog_first_player, null);
        TextView tvTitleFirstPlayerDialog = viewDialogFirstPlayer.findViewById(R.id.tvTitleFirstPlayerDialog);
        Button btnDialogFirstPlayer = viewDialogFirstPlayer.findViewById(R.id.btnDialogFirstPlayer);

        tvTitleFirstPlayerDialog.setTypeface(typefaceJack);
        // The first-player text comes from RandomSelectPlayer, given the pack's maximum player
        // count.
        tvTitleFirstPlayerDialog.setText(RandomSelectPlayer.firstPlayerGenerate(context, currentFantPack.getMaxPlayers()));

        btnDialogFirstPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogFirstPlayer.dismiss();
                // isNew true shows the card back at once with no slide-out, since no card has been
                // opened yet.
                updateGameScreen(ACTION_NEXT_PLAYER, true);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(viewDialogFirstPlayer);
        dialogFirstPlayer = builder.create();
        // Not cancelable, so back or an outside tap cannot skip setup; the dialog button is the
        // only way on.
        dialogFirstPlayer.setCancelable(false);
        try {
            // Clears the dialog window's own background so the inflated layout's shape is what
            // shows; getWindow can return null, which is caught below.
            dialogFirstPlayer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        dialogFirstPlayer.show();


    }

    /**
     * Shorthand for the usual case, where moving to the next player first slides the opened card
     * away.
     */
    private void updateGameScreen(int action) {
        updateGameScreen(action, false);
    }

    /**
     * ACTION_NEXT_PLAYER turns the card to its back, at once when isNew and after anim_leftright
     * otherwise; ACTION_OPEN_NEW_FANT counts a step and shows a random task face up. Any other
     * code does nothing.
     */
    private void updateGameScreen(int action, boolean isNew) {
        switch (action) {
            case ACTION_NEXT_PLAYER: {
                if (isNew) {
                    showCardBack();
                } else {
                    Animation anim = AnimationUtils.loadAnimation(GameScreen.this, R.anim.anim_leftright);
                    tvGameFantText.startAnimation(anim);

                    // The back is shown only in onAnimationEnd, so the old task stays visible for
                    // the whole slide.
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showCardBack();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                break;
            }
            case ACTION_OPEN_NEW_FANT: {
                // This is the only place stepCounter grows, so it counts opened cards, not taps on
                // next or skip.
                stepCounter++;

                tvGameFantText.setBackgroundResource(R.drawable.play_card_front2);
                tvGameFantText.setText(getRandomFant().getTextFant());
                tvGameFantText.setTypeface(typefaceJack);
                tvGameFantText.setTextColor(getResources().getColor(R.color.colorTextAsphalt));

                // Next and skip appear only once a task is face up, and the first-player button is
                // gone from here on.
                btnNextFant.setVisibility(View.VISIBLE);
                btnSkipFant.setVisibility(View.VISIBLE);
                btnFirstPlayer.setVisibility(View.GONE);

                // The flip listener from showCardBack is already off, so tapping an opened card
                // neither flips it nor draws another.
                tvGameFantText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An opened card ignores clicks
                    }
                });
                break;
            }
        }

    }

    /**
     * Puts the card face down with the back text, font and color, then arms a tap handler that
     * runs the flip.
     */
    private void showCardBack() {
        tvGameFantText.setBackgroundResource(R.drawable.play_card_back);
        tvGameFantText.setText("ОТКРЫТЬ\nФАНТ");
        tvGameFantText.setTextColor(Color.WHITE);
        tvGameFantText.setTypeface(typefaceNeskid);
        tvGameFantText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken off at the first tap, so a second tap during the flip draws no other card.
                tvGameFantText.setOnClickListener(null);

                // First half of the flip turns the card from 0 to 90 degrees on the vertical axis
                // in 150 ms, leaving it edge-on.
                ObjectAnimator flip = ObjectAnimator.ofFloat(tvGameFantText, "rotationY", 0f, 90f);
                flip.setDuration(150);
                flip.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The second half runs from 270 to 360 degrees, so it starts edge-on and
                        // the new face turns into view in the same direction.
                        ObjectAnimator flip = ObjectAnimator.ofFloat(tvGameFantText, "rotationY", 270f, 360f);
                        flip.setDuration(150);
                        // The face is swapped while the card is edge-on, before the second half
                        // starts, so the change from back to front is never seen.
                        updateGameScreen(ACTION_OPEN_NEW_FANT);
                        flip.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                flip.start();
            }
        });
        // INVISIBLE rather than GONE keeps their space, so the layout does not shift while the
        // card is face down.
        btnNextFant.setVisibility(View.INVISIBLE);
        btnSkipFant.setVisibility(View.INVISIBLE);
        btnFirstPlayer.setVisibility(View.GONE);
    }

    /**
     * Loads the three asset fonts, binds the views and attaches the next and skip handlers.
     */
    private void initViews() {
        typefaceRobotoBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        typefaceJack = Typeface.createFromAsset(getAssets(), "jack.ttf");
        typefaceNeskid = Typeface.createFromAsset(getAssets(), "neskid.ttf");

        tvGameFantText = findViewById(R.id.tvGameFantText);
        tvGameFantTextBack = findViewById(R.id.tvGameFantTextBack);
        // The second card view always shows the back text in the back font and is not changed
        // afterwards.
        tvGameFantTextBack.setText("ОТКРЫТЬ\nФАНТ");
        btnNextFant = findViewById(R.id.btnNextFant);
        btnSkipFant = findViewById(R.id.btnSkipFant);
        btnFirstPlayer = findViewById(R.id.btnFirstPlayer);

        tvGameFantText.setTypeface(typefaceJack);
        tvGameFantTextBack.setTypeface(typefaceNeskid);

        btnNextFant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card goes back first and the ad check follows, so an interstitial appears
                // over a card that is already turning back.
                updateGameScreen(ACTION_NEXT_PLAYER);

                // Example: after five opened cards stepCounter is 5, so this tap shows a loaded ad
                // and resets the count to 0; if no ad is loaded it requests one and the count
                // stays, so the next tap tries again.
                if (stepCounter >= STEPS_BETWEEN_ADS
                        && (appPref.getAdsState(context) == 0)) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        countAdsShow++;
                        stepCounter = 0;
                    } else {
                        requestNewInterstitial();
                    }
                }

            }
        });

        btnSkipFant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogSkipFant();
            }
        });

    }

    /**
     * Builds a new cancelable confirm dialog on each call; Skip does the same card reset and ad
     * check as next, while Cancel only dismisses and leaves the task face up.
     */
    private void openDialogSkipFant() {
        View viewDialogSkipFant = getLayoutInflater().inflate(R.layout.dialog_skip_fant, null);
        TextView tvTitleSkipInfo = viewDialogSkipFant.findViewById(R.id.tvTitleSkipInfo);
        Button btnDialogSkip = viewDialogSkipFant.findViewById(R.id.btnDialogSkip);
        Button btnDialogCancel = viewDialogSkipFant.findViewById(R.id.btnDialogCancel);

        tvTitleSkipInfo.setTypeface(typefaceJack);
        btnDialogSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateGameScreen(ACTION_NEXT_PLAYER);
                dialogSkipFant.dismiss();

                // Same rule as the next button: at STEPS_BETWEEN_ADS opened cards a loaded ad
                // resets the count, otherwise a reload is requested.
                if (stepCounter >= STEPS_BETWEEN_ADS && (appPref.getAdsState(context) == 0)) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        countAdsShow++;
                        stepCounter = 0;
                    } else {
                        requestNewInterstitial();
                    }
                }
            }
        });
        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSkipFant.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(viewDialogSkipFant);
        dialogSkipFant = builder.create();
        try {
            dialogSkipFant.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        dialogSkipFant.show();
    }


    private Fant getRandomFant() {
        return dbHelper.getRandomFant(CURRENT_PACK_ID);
    }

    /**
     * Leaving takes one of three paths: a rating prompt after a long session, an interstitial
     * after enough opened cards, or an immediate finish.
     */
    @Override
    public void onBackPressed() {
        long timeEnd = System.currentTimeMillis();
        // Elapsed seconds, then whole minutes by truncating division: 6 min 30 s gives 390 s and 6
        // minutes, while 5 min 59 s gives 5.
        long time = (timeEnd - timeStartGame) / 1000;
        int minGameTime = (int) (time / 60);

        // This needs more than 5 whole minutes, so at least 6, and no earlier rating answer; the
        // rating dialog's buttons then finish the activity.
        if (minGameTime > 5 && !appPref.isRatedApp(context)) {
            openDialogRateApp();
        } else if (stepCounter >= MIN_STEP_FOR_SHOW_ADS_ONBACK && appPref.getAdsState(context) != 1) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                // The activity finishes only when the interstitial is closed.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        stepCounter = 0;
                        finish();
                        super.onAdClosed();
                    }
                });
            } else {
                this.finish();
            }

        } else {
            this.finish();
        }
    }

    /**
     * A two-stage, non-cancelable prompt. A first yes rewrites the texts and both listeners into a
     * rating request, while a first no records the app as rated so it is not asked again. Every
     * final choice dismisses the dialog and finishes the activity.
     */
    private void openDialogRateApp() {
        View viewDialogRateApp = getLayoutInflater().inflate(R.layout.dialog_rate_app, null);
        TextView tvTitleRateApp = viewDialogRateApp.findViewById(R.id.tvTitleRateApp);
        Button btnPositive = viewDialogRateApp.findViewById(R.id.btnPositive);
        Button btnNegative = viewDialogRateApp.findViewById(R.id.btnNegative);

        tvTitleRateApp.setText("Вам понравилась игра?");
        btnPositive.setText("Да, было весело))");
        btnNegative.setText("Нет, скучно((");

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same dialog serves the second stage by rewriting its texts and replacing
                // both click listeners.
                tvTitleRateApp.setText("Хотите чтобы приложение развивалось дальше? Пожалуйста, поставьте оценку.");
                btnPositive.setText("Оценить");
                btnNegative.setText("В другой раз");

                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppInGooglePlay();
                        // Recorded only on this path and on the first no; the later "another time"
                        // button leaves it unset, so the prompt can return after another long
                        // session.
                        appPref.setIsRatedApp(context);
                        dialogRateApp.dismiss();
                        finish();
                    }
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogRateApp.dismiss();
                        finish();
                    }
                });
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appPref.setIsRatedApp(context);
                dialogRateApp.dismiss();
                finish();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(viewDialogRateApp);
        dialogRateApp = builder.create();
        try {
            dialogRateApp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        dialogRateApp.setCancelable(false);
        dialogRateApp.show();
    }

    /**
     * Tries the store app's market: scheme first; if no activity handles it, the
     * ActivityNotFoundException switches to the same listing over https.
     */
    private void openAppInGooglePlay() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
