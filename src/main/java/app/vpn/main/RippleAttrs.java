/*
 * Exposes two R.styleable arrays under app.vpn.main. Each field is the same array object as in R,
 * not a copy, so its sorted order is kept.
 */
package app.vpn.main;

import com.jalmebex.freevpnmaster.R;

/**
 * Attribute sets read by RippleBackground and CircleProgressBar. They come from R because
 * obtainStyledAttributes needs them sorted by attribute id.
 */
public final class RippleAttrs {
    public static final int[] RippleBackground = R.styleable.RippleBackground;
    public static final int[] ExtCircleProgressBar = R.styleable.ExtCircleProgressBar;
}
