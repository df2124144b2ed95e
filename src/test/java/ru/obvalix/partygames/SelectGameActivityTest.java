/*
 * Tests the pack list screen and its dialogs: the rows built from the seeded packs, the pack
 * dialog that starts a game, the ads checkbox and the disable_ads purchase, the feedback mail and
 * its input checks, and the privacy dialog. openPack() starts the screen, taps a row and returns
 * the newest dialog. The billing service registered by AppTestBase never sells, so a paid result
 * is fed straight to onActivityResult.
 */
package ru.obvalix.partygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.obvalix.partygames.objects.FantPack;

public class SelectGameActivityTest extends AppTestBase {

    /**
     * List positions in seed order: position 0 holds pack 1, position 1 holds pack 2. The game
     * intent started from position 1 carries id 2.
     */
    private static final int MANY_PLAYERS = 0, TWO_PLAYERS = 1;

    private SelectGameActivity packs;
    private ListView list;

    private Dialog openPack(int position) {
        packs = start(SelectGameActivity.class);
        list = packs.findViewById(R.id.lvGames);
        // performItemClick runs the list's item listener as a tap would. idle() then lets the
        // dialog it opens finish showing.
        shadowOf(list).performItemClick(position);
        idle();
        return dialog();
    }

    private static String text(Object owner, int id) {
        // Dialog and View share no type that declares findViewById, so the owner is cast by its
        // runtime class.
        View view = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((View) owner).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void listsTheSeededPacks() {
        packs = start(SelectGameActivity.class);
        list = packs.findViewById(R.id.lvGames);
        assertEquals(2, list.getAdapter().getCount());
        View many = list.getChildAt(MANY_PLAYERS), two = list.getChildAt(TWO_PLAYERS);
        assertEquals("Для компании", text(many, R.id.tvTitlePack));
        assertEquals("10 заданий", text(many, R.id.tvCountFantPack));
        // Pack 1 allows 3 to 10 players and shows the range. Pack 2 allows two and shows one
        // number. The next test sets min and max to 4 and expects a single number with the plural
        // suffix.
        assertEquals("3-10 игрока(ов)", text(many, R.id.tvCountPlayers));
        assertEquals("4.5", text(many, R.id.tvRateCount));
        assertEquals(4.5f, ((RatingBar) many.findViewById(R.id.rbRatePack)).getRating(), 0.01f);
        // As seeded, the "new" label is hidden on pack 1 and shown on pack 2.
        assertEquals(View.GONE, many.findViewById(R.id.ivLabelNew).getVisibility());
        assertEquals("2 игрока", text(two, R.id.tvCountPlayers));
        assertEquals(View.VISIBLE, two.findViewById(R.id.ivLabelNew).getVisibility());
    }

    @Test
    public void equalPlayerCountsOtherThanTwoShowOneNumber() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        FantPack pack = db.getPack(1);
        pack.setMinPlayers(4);
        pack.setMaxPlayers(4);
        db.updateFantPackSetting(pack);
        packs = start(SelectGameActivity.class);
        list = packs.findViewById(R.id.lvGames);
        assertEquals("4 игрока(ов)", text(list.getChildAt(MANY_PLAYERS), R.id.tvCountPlayers));
    }

    @Test
    public void packDialogShowsThePackAndStartsItsGame() {
        Dialog info = openPack(TWO_PLAYERS);
        assertEquals("Для двоих", text(info, R.id.tvDialogPackTitle));
        assertEquals("Задания для игры вдвоём.", text(info, R.id.tvDialogPackDescription));
        assertEquals("Отличный вечер вдвоём.", text(info, R.id.tvDialogFeedback));
        info.findViewById(R.id.btnPackStart).performClick();
        Intent game = shadowOf(packs).getNextStartedActivity();
        assertEquals(GameScreen.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra(GameScreen.INTENT_PACK_ID, -1));
        assertFalse(info.isShowing());
    }

    @Test
    public void uncheckingAdsOffersTheirRemovalWhichTheStoreDoesNotSell() {
        Dialog info = openPack(MANY_PLAYERS);
        CheckBox ads = info.findViewById(R.id.chbDialogPackAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.isChecked());
        ads.performClick();
        // The tap leaves the box checked. Instead, an offer dialog appears whose message ends with
        // the stored ads-removal price.
        assertTrue(ads.isChecked());
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) dialog();
        assertTrue(text(offer, android.R.id.message).endsWith(prefs.getAdsPrice(app)));
        offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming asks the billing service for one buy intent for disable_ads. The service
        // answers user-canceled, so ads stay not purchased and the screen keeps running.
        assertEquals("[disable_ads]", store.buyRequests.toString());
        assertEquals(AppPreferences.ADS_NOT_PURCHASED, prefs.getAdsState(app));
        assertFalse(packs.isFinishing());
    }

    @Test
    public void purchaseResultTurnsAdsOffAndThanks() {
        openPack(MANY_PLAYERS);
        Object adapter = list.getAdapter();
        // The result carries purchase data whose productId is disable_ads, the product this screen
        // turns ads off for.
        packs.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"disable_ads\"}"));
        assertEquals(AppPreferences.ADS_IS_PURCHASED, prefs.getAdsState(app));
        // A different adapter object shows the list was rebuilt after the purchase.
        assertNotSame(adapter, list.getAdapter());
        assertEquals("Спасибо за покупку! Реклама больше не будет показываться.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Once ads are purchased, the pack dialog hides the ads checkbox entirely.
        CheckBox ads = openPack(MANY_PLAYERS).findViewById(R.id.chbDialogPackAds);
        assertEquals(View.GONE, ads.getVisibility());
    }

    @Test
    public void purchaseResultReachingARecreatedScreenStillThanks() {
        // No pack dialog or list tap happens first. The result arrives at a screen just started
        // and must still store the purchase and show the thanks dialog.
        packs = start(SelectGameActivity.class);
        packs.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"disable_ads\"}"));
        assertEquals(AppPreferences.ADS_IS_PURCHASED, prefs.getAdsState(app));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private Dialog feedback(String name, String message, float stars) {
        // Opens pack 2's dialog, taps its send-rating link and fills the name, message and star
        // fields of the feedback dialog.
        openPack(TWO_PLAYERS).findViewById(R.id.tvBtnSendRate).performClick();
        Dialog rate = dialog();
        ((TextView) rate.findViewById(R.id.etFeedBackName)).setText(name);
        ((TextView) rate.findViewById(R.id.etFeedBackMsg)).setText(message);
        ((RatingBar) rate.findViewById(R.id.rbDialogRatePack)).setRating(stars);
        return rate;
    }

    @Test
    public void feedbackGoesByMailWithTheRatingAndComment() {
        // An empty name makes the mail sign off as an anonymous user. Four stars show as "4.0".
        Dialog rate = feedback("", "Отличный набор", 4);
        assertEquals("4.0", text(rate, R.id.tvRateValue));
        ((CheckBox) rate.findViewById(R.id.chbSendFeedback)).setChecked(true);
        rate.findViewById(R.id.btnSendFeedback).performClick();
        Intent chooser = shadowOf(packs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Фанты. Набор: Для двоих", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Моя оценка набору \"Для двоих\": 4.0 ."));
        assertTrue(body, body.contains("Комментарий: Отличный набор"));
        assertTrue(body, body.contains("С уважением, анонимный пользователь."));
        assertTrue(body, body.contains("Копию письма отправить автору набора Команда Фантов"));
    }

    @Test
    public void feedbackNeedsALongEnoughMessageAndStars() {
        // "Ура" (3 letters) fails the length check. "Весело было" (11 characters) with 0 stars
        // then fails the star check, and neither attempt starts a mail chooser.
        Dialog rate = feedback("Аня", "Ура", 3);
        rate.findViewById(R.id.btnSendFeedback).performClick();
        assertEquals("Текст сообщения слишком короткий", ShadowToast.getTextOfLatestToast());
        rate = feedback("Аня", "Весело было", 0);
        rate.findViewById(R.id.btnSendFeedback).performClick();
        assertEquals("Поставьте оценку звездочками", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(packs).getNextStartedActivity());
    }

    @Test
    public void feedbackOnAPackNotBoughtAsksToBuyIt() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // setFree returns the pack, so it chains into the update. A pack marked not free answers
        // the rating link with a purchase prompt instead of the feedback dialog.
        db.updateFantPackSetting(db.getPack(2).setFree(false));
        openPack(TWO_PLAYERS).findViewById(R.id.tvBtnSendRate).performClick();
        assertTrue(text(dialog(), android.R.id.message).endsWith("для начала его необходимо приобрести."));
    }

    @Test
    public void privacyLinkShowsOkOnlyOnceAccepted() {
        // Before acceptance the link shows Accept and Exit buttons and cannot be cancelled. Once
        // acceptance is stored, it shows only OK, hides Exit and can be dismissed.
        packs = start(SelectGameActivity.class);
        packs.findViewById(R.id.tvPrivacyPolice).performClick();
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Принять", policy.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Выйти", policy.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(shadowOf(policy).isCancelable());

        prefs.setPrivacyPoliceStateAccept(app);
        packs.findViewById(R.id.tvPrivacyPolice).performClick();
        policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ок", policy.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, policy.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(policy).isCancelable());
    }
}
