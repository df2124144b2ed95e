/*
 * Checks the start screens. MainActivity and CustomFantsList both open the pack list from their
 * start button, and MainActivity stores the ads-removal price the billing service quotes. On a
 * first start MainActivity shows the privacy policy, picking Russian or English by the default
 * locale, until the user accepts or exits. The default locale is captured per test and restored
 * afterwards, since the tests change it and one JVM runs them all.
 */
package ru.obvalix.partygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartScreenTest extends AppTestBase {

    /**
     * JUnit builds a new test object for each test, so this captures the locale before that test
     * changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static void assertStartOpensPackList(Activity screen) {
        TextView title = screen.findViewById(R.id.tvMainTitle);
        // The title's typeface must already be set once the screen has started.
        assertNotNull(title.getTypeface());
        screen.findViewById(R.id.btnStart).performClick();
        assertEquals(SelectGameActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startButtonOpensPackList() {
        assertStartOpensPackList(start(MainActivity.class));
    }

    @Test
    public void customFantsListStartButtonOpensPackList() {
        CustomFantsList screen = start(CustomFantsList.class);
        assertFalse(screen.getSupportActionBar().isShowing());
        assertStartOpensPackList(screen);
    }

    @Test
    public void storesTheStorePriceOfAdsRemoval() {
        assertEquals("49 руб.", prefs.getAdsPrice(app));
        start(MainActivity.class);
        // The stored 49 руб. is replaced by the price the service lists for disable_ads, 59 руб.
        // This needs the service that AppTestBase registers before the activity binds.
        assertEquals(store.products.get(AppPreferences.INAPP_ID_DISABLE_ADS), prefs.getAdsPrice(app));
    }

    private static String page(AlertDialog policy) {
        return shadowOf((WebView) policy.findViewById(R.id.wvPrivacy)).getLastLoadedUrl();
    }

    @Test
    public void firstStartShowsPolicyInTheLocaleLanguageUntilAccepted() {
        // With a Russian default the Russian page loads and the toggle offers EN. Tapping it swaps
        // the page to English and the label to RU.
        Locale.setDefault(new Locale("ru"));
        start(MainActivity.class);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        assertFalse(shadowOf(policy).isCancelable());
        TextView lang = policy.findViewById(R.id.tvLangPrivacy);
        assertEquals("file:///android_asset/privacy_policy_ru.html", page(policy));
        assertEquals("EN", lang.getText().toString());
        lang.performClick();
        assertEquals("file:///android_asset/privacy_policy_en.html", page(policy));
        assertEquals("RU", lang.getText().toString());

        assertEquals("Принять", policy.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        policy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.isPrivacyPoliceAccept(app));
        // The recorded dialogs are cleared. A second start must then show none, because acceptance
        // is stored.
        ShadowDialog.reset();
        start(MainActivity.class);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void policyInEnglishElsewhereAndExitFinishes() {
        // Any locale other than Russian, German here, gets the English page. Exit finishes the
        // screen without storing acceptance.
        Locale.setDefault(Locale.GERMAN);
        MainActivity main = start(MainActivity.class);
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("file:///android_asset/privacy_policy_en.html", page(policy));
        assertEquals("RU", ((TextView) policy.findViewById(R.id.tvLangPrivacy)).getText().toString());
        policy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertFalse(prefs.isPrivacyPoliceAccept(app));
    }
}
