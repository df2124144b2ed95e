/*
 * Drives GameScreen through Robolectric. play() starts it for a pack, answers the first-player
 * dialog, and opens and passes cards. The tests check the card flip, the Next and Skip buttons,
 * the rating dialog on leaving after more than five minutes, and when the banner and full-screen
 * ads load and show. The looper is advanced with idleFor, so the screen's delayed tasks and
 * animations follow the test clock. Ad state is read through the private mInterstitialAd field.
 */
package ru.obvalix.partygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

import ru.obvalix.partygames.ads_helper.AdsHelper;

/** GameScreen's classes are instrumented so that its clock is the host's. */
@Config(instrumentedPackages = "ru.obvalix.partygames")
public class GameScreenTest extends AppTestBase {

    /**
     * The face-down card text. The card shows it again after each finished turn.
     */
    private static final String CARD_BACK = "ОТКРЫТЬ\nФАНТ";

    private GameScreen game;
    private TextView card;

    private void play(int packId) {
        game = start(GameScreen.class,
                new Intent(app, GameScreen.class).putExtra(GameScreen.INTENT_PACK_ID, packId));
        card = game.findViewById(R.id.tvGameFantText);
    }

    /**
     * Each turn opens a card and passes it with Next. For example, play(2, 4) leaves four cards
     * shown and the card face down again.
     */
    private void play(int packId, int cardsOpened) {
        play(packId);
        dialog().findViewById(R.id.btnDialogFirstPlayer).performClick();
        for (int i = 0; i < cardsOpened; i++) {
            openCard();
            click(R.id.btnNextFant);
        }
    }

    /** Taps the view and lets its animations, the card's flip or slide, run to their end. */
    private static void tapAndAnimate(View view) {
        view.performClick();
        // A 400 ms wait on the looper lets the flip or slide animation reach its end before the
        // card text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void openCard() {
        tapAndAnimate(card);
    }

    private void click(int id) {
        tapAndAnimate(game.findViewById(id));
    }

    private InterstitialAd interstitial() throws Exception {
        // Reflection returns the exact ad object the screen holds, including null when ads are
        // purchased.
        Field ad = GameScreen.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        return (InterstitialAd) ad.get(game);
    }

    @Test
    public void firstPlayerDialogPicksPhrasesByPackSize() {
        play(2);
        Dialog first = dialog();
        assertFalse(shadowOf(first).isCancelable());
        String who = ((TextView) first.findViewById(R.id.tvTitleFirstPlayerDialog)).getText().toString();
        // Pack 2 is the two-player pack, so the title must come from the two-player phrase array.
        // Pack 1 below must use the many-player array.
        assertTrue(Arrays.asList(game.getResources().getStringArray(R.array.selector_for_two_player)).contains(who));
        first.findViewById(R.id.btnDialogFirstPlayer).performClick();
        assertEquals(CARD_BACK, card.getText().toString());

        play(1);
        who = ((TextView) dialog().findViewById(R.id.tvTitleFirstPlayerDialog)).getText().toString();
        assertTrue(Arrays.asList(game.getResources().getStringArray(R.array.selector_for_many_player)).contains(who));
    }

    @Test
    public void cardOpensToAFantOfThePackThenNextAndSkipEndTheTurn() throws Exception {
        play(2, 0);
        openCard();
        String fant = card.getText().toString();
        String seed = new String(app.getAssets().open("for_two_players.fant").readAllBytes(), "UTF-8");
        // The fant is searched for with quotes around it in the raw seed asset. It must therefore
        // be a whole quoted entry of the two-player seed, not a fragment.
        assertTrue(fant, seed.contains("\"" + fant + "\""));
        assertEquals(View.VISIBLE, game.findViewById(R.id.btnNextFant).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.btnSkipFant).getVisibility());

        click(R.id.btnNextFant);
        assertEquals(CARD_BACK, card.getText().toString());

        openCard();
        fant = card.getText().toString();
        click(R.id.btnSkipFant);
        Dialog skip = dialog();
        // Cancel must close the dialog and leave the same fant face up. Only confirming Skip below
        // ends the turn.
        skip.findViewById(R.id.btnDialogCancel).performClick();
        assertFalse(skip.isShowing());
        assertEquals(fant, card.getText().toString());
        click(R.id.btnSkipFant);
        tapAndAnimate(dialog().findViewById(R.id.btnDialogSkip));
        assertEquals(CARD_BACK, card.getText().toString());
    }

    @Test
    public void aDoubleTapOnTheCardBackOpensOneCard() {
        play(2, 0);
        // The first tap starts the flip, and the second comes before its animation has run. Only
        // one card may be opened, so stepCounter is 1.
        card.performClick();
        openCard();
        assertEquals(1, game.stepCounter);
    }

    /**
     * Plays no turn, advances the clock by the given time, then presses Back. It returns the
     * newest dialog, which is the rate dialog if Back raised one, else the first-player dialog
     * already answered.
     */
    private Dialog rateDialogAfter(Duration played) {
        play(2, 0);
        shadowOf(Looper.getMainLooper()).idleFor(played);
        game.onBackPressed();
        return dialog();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void backAfterFiveMinutesAsksToRateAndNoMarksRated() {
        // Six minutes is past the five-minute limit. "No" in the rate dialog still stores the app
        // as rated and finishes the screen.
        Dialog rate = rateDialogAfter(Duration.ofMinutes(6));
        assertTrue(rate.isShowing());
        assertFalse(shadowOf(rate).isCancelable());
        assertEquals("Нет, скучно((", ((TextView) rate.findViewById(R.id.btnNegative)).getText().toString());
        tap(rate, R.id.btnNegative);
        assertTrue(prefs.isRatedApp(app));
        assertTrue(game.isFinishing());
    }

    @Test
    public void rateYesOpensTheStoreAndLaterLeavesItUnrated() {
        Dialog rate = rateDialogAfter(Duration.ofMinutes(6));
        // The first "Yes" changes the dialog instead of leaving, and its positive button then
        // reads "Оценить". "No" at that step leaves the app unrated. Two "Yes" taps open the store
        // page and mark the app rated.
        tap(rate, R.id.btnPositive);
        assertEquals("Оценить", ((TextView) rate.findViewById(R.id.btnPositive)).getText().toString());
        tap(rate, R.id.btnNegative);
        assertFalse(prefs.isRatedApp(app));
        assertTrue(game.isFinishing());

        rate = rateDialogAfter(Duration.ofMinutes(6));
        tap(rate, R.id.btnPositive);
        tap(rate, R.id.btnPositive);
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=ru.obvalix.partygames", store.getDataString());
        assertTrue(prefs.isRatedApp(app));
        assertTrue(game.isFinishing());
    }

    @Test
    public void backBeforeFiveMinutesDoesNotAskToRate() {
        // At exactly five minutes no rate dialog is raised. The newest dialog is still the
        // dismissed first-player one, and Back finishes at once.
        Dialog first = rateDialogAfter(Duration.ofMinutes(5));
        assertFalse(first.isShowing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void adsShowAfterFiveCardsAndOnBack() throws Exception {
        // After four turns the interstitial is loaded. The banner holds a request with the same
        // test-device list that AdsHelper builds.
        play(2, 4);
        AdView banner = game.findViewById(R.id.adView);
        assertEquals(AdsHelper.getAdRequestWithTestHash().getTestDevices(),
                banner.getAdRequest().getTestDevices());
        assertTrue(interstitial().isLoaded());
        // The fifth turn shows the interstitial, which unloads it, and stepCounter starts again
        // from 0.
        openCard();
        click(R.id.btnNextFant);
        assertFalse(interstitial().isLoaded());
        assertEquals(0, game.stepCounter);

        // Five more turns reach the count again. No ad is loaded this time, so the screen loads a
        // new one instead of showing, and the counter stays at 5.
        for (int i = 0; i < 5; i++) {
            openCard();
            click(R.id.btnNextFant);
        }
        assertTrue("none was ready, so a new one is loaded", interstitial().isLoaded());
        assertEquals(5, game.stepCounter);

        // With five cards played, Back shows the loaded ad instead of finishing. The ad's close
        // callback is posted to the main looper, so the screen finishes only once idle() runs it.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        idle();
        assertTrue("finishes when the ad closes", game.isFinishing());
    }

    @Test
    public void backAfterFewerThanTwoCardsFinishesWithoutAnAd() throws Exception {
        // One turn is fewer than two, so Back finishes at once and the loaded interstitial stays
        // unshown.
        play(2, 1);
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void purchasedAdsLeaveTheSdkAlone() throws Exception {
        // The purchase is stored before the screen starts, so the banner never gets a request and
        // no interstitial object is made.
        prefs.setAdsState(app, AppPreferences.ADS_IS_PURCHASED);
        play(2, 6);
        assertNull(((AdView) game.findViewById(R.id.adView)).getAdRequest());
        assertNull(interstitial());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }
}
