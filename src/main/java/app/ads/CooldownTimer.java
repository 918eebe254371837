/*
 * Counts down the interstitial cooldown started in AdShowCallback and, when time runs out, lets
 * shouldShowAd allow ads again; ticks change nothing.
 */
package app.ads;

import android.os.CountDownTimer;

public class CooldownTimer extends CountDownTimer {
    public CooldownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        InterstitialManager.cooldownActive = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long timeLeft = millisUntilFinished / 1000;
    }
}
