/*
 * Shows the rating prompt with two buttons that both route into onClick. "Rate now" tries the
 * store page first, then saves the answered flag, then opens Thank_act and closes the dialog.
 * "Later" only saves the flag and closes. The flag is the int "firsttime" in the default shared
 * preferences, so it survives restarts.
 */
package app.rate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.activity.Thank_act;

/**
 * Asks for a store rating. Either answer stores "firsttime" = 1, so DisconnectDetailActivity
 * does not offer it again; rating goes on to the thank-you screen.
 */
public class RateAppDialog extends Dialog implements View.OnClickListener {
    private final View rateButton;
    private final View laterButton;

    public RateAppDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        rateButton = findViewById(R.id.btn_rate_now);
        laterButton = findViewById(R.id.btn_rate_later);
        rateButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        if (v == rateButton) {
            // The flag is written even when no store page could be opened, because openStorePage
            // swallows its own failures and returns normally.
            openStorePage(context);
            markAnswered(context);
            context.startActivity(new Intent(context, Thank_act.class));
            dismiss();
        } else if (v == laterButton) {
            markAnswered(context);
            dismiss();
        }
    }

    private void markAnswered(Context context) {
        // apply writes asynchronously, so the dialog is dismissed without waiting for the disk
        // write.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("firsttime", 1).apply();
    }

    // Same order as the drawer's rate row: the Play Store app, else the web page, else nothing.
    private void openStorePage(Context context) {
        // setPackage limits the market URI to the Play Store app. When resolveActivity finds no
        // handler, the web URL is tried next. If neither resolves, nothing opens. The
        // ActivityNotFoundException catch keeps a race between resolving and starting from
        // escaping onClick.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException notFound) {
        }
    }
}
