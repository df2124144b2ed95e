// The start (stubs/): the device's part under Robolectric. It registers the Play Store's billing
// stand-in, starts MainActivity as the launcher does and prints what the screen shows; then, as
// a user would, it accepts the policy, taps the start button and prints the pack list.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.obvalix.partygames.MainActivity;
import ru.obvalix.partygames.R;
import ru.obvalix.partygames.SelectGameActivity;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        PlayStoreBillingService.register(RuntimeEnvironment.getApplication());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Dialog policy = show(main);

        if (policy != null) {
            ((android.app.AlertDialog) policy).getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        ((Button) main.findViewById(R.id.btnStart)).performClick();
        show(Robolectric.buildActivity(SelectGameActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get());
    }

    /** Prints the activity's screen and the dialog over it, if any, and returns that dialog. */
    private static Dialog show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        System.out.println("== dialog");
        print(dialog.getWindow().getDecorView());
        return dialog;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
