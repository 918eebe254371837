/*
 * Draws circles that grow and fade outward from the centre of a RelativeLayout, started by
 * startRipple and stopped by stopRipple. The constructor reads styled attributes, adds one centred
 * RippleCircle child per configured count, and gives each circle three infinitely repeating
 * animators (X scale, Y scale, alpha) inside one AnimatorSet. The circles draw with the outer
 * paint, radius and strokeWidth, and stay invisible until the first start.
 */
package com.jalmebex.freevpnmaster.All_ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.jalmebex.freevpnmaster.R;

import app.vpn.main.RippleAttrs;

import java.util.ArrayList;

public class RippleBackground extends RelativeLayout {

    /**
     * Makes startRipple and stopRipple act only on a state change, so repeated calls neither
     * restart nor end the set twice.
     */
    public boolean isRippling = false;

    public ArrayList<RippleCircle> ripples = new ArrayList<>();

    public float radius;
    public float strokeWidth;
    public Paint paint;
    public AnimatorSet animatorSet;

    public RippleBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor no attributes, paint, children or animators are built, so paint and
        // animatorSet stay null there.
        if (!isInEditMode()) {
            // Attributes are read by index. The defaults are a 3000 ms duration, a 500 ms delay, 6
            // circles, a scale of 2.0 and fill style.
            TypedArray a = context.obtainStyledAttributes(attrs, RippleAttrs.RippleBackground);
            int rippleColor = a.getColor(0, ContextCompat.getColor(context, R.color.ripple_color));
            strokeWidth = a.getDimension(6, getResources().getDimension(R.dimen.rippleStrokeWidth));
            radius = a.getDimension(3, getResources().getDimension(R.dimen.rippleRadius));
            int rippleDuration = a.getInt(2, 3000);
            int rippleDelay = a.getInt(1, 500);
            int rippleCount = a.getInt(4, 6);
            float rippleScale = a.getFloat(5, 2.0f);
            Paint.Style rippleType = a.getInt(7, 0) == 0 ? Paint.Style.FILL : Paint.Style.STROKE;
            a.recycle();

            paint = new Paint();
            paint.setAntiAlias(true);
            // A filled circle needs no stroke, so strokeWidth is zeroed. Both the child size and
            // the drawn radius then follow radius alone.
            if (rippleType == Paint.Style.FILL) {
                strokeWidth = 0;
            }
            paint.setStyle(rippleType);
            paint.setColor(rippleColor);

            // Each circle view is a square with sides of 2 × (radius + strokeWidth). For example,
            // a radius of 60 px and a stroke of 4 px give 128 px.
            int rippleWidth = (int) ((radius + strokeWidth) * 2);
            int rippleHeight = (int) ((radius + strokeWidth) * 2);
            LayoutParams rippleParams = new LayoutParams(rippleWidth, rippleHeight);
            rippleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            ArrayList<Animator> rippleAnimations = new ArrayList<>();

            // Every circle shares rippleParams, so all are stacked in the centre and differ only
            // by start delay.
            for (int i = 0; i < rippleCount; i++) {
                RippleCircle ripple = new RippleCircle(context);
                addView(ripple, rippleParams);
                ripples.add(ripple);

                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ripple, View.SCALE_X, 1.0f, rippleScale);
                scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
                // Circle i starts i × rippleDelay later. With the defaults, six circles start at
                // 0, 500, …, 2500 ms, and each cycle lasts 3000 ms.
                scaleXAnimator.setStartDelay(i * rippleDelay);
                scaleXAnimator.setDuration(rippleDuration);
                scaleXAnimator.setInterpolator(new AccelerateInterpolator());
                rippleAnimations.add(scaleXAnimator);

                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ripple, View.SCALE_Y, 1.0f, rippleScale);
                scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleYAnimator.setStartDelay(i * rippleDelay);
                scaleYAnimator.setDuration(rippleDuration);
                scaleXAnimator.setInterpolator(new AccelerateInterpolator());
                rippleAnimations.add(scaleYAnimator);

                // Alpha fades from opaque to transparent over the same duration as the scale. Each
                // circle is therefore fully faded when it reaches rippleScale times its size.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(ripple, View.ALPHA, 1.0f, 0.0f);
                alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
                alphaAnimator.setStartDelay(i * rippleDelay);
                alphaAnimator.setDuration(rippleDuration);
                scaleXAnimator.setInterpolator(new AccelerateInterpolator());
                rippleAnimations.add(alphaAnimator);
            }
            // playTogether starts every animator at once, so the staggering comes only from each
            // animator's start delay.
            animatorSet.playTogether(rippleAnimations);
        }
    }

    /**
     * An inner class, so it can read the outer radius, strokeWidth and paint.
     */
    public class RippleCircle extends View {
        public RippleCircle(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }


        @Override
        public void onDraw(Canvas canvas) {
            // The centre at radius + strokeWidth is the middle of the circle's square. With a
            // radius of 60 and a stroke of 4, the centre is at 64 and the circle radius is 56.
            canvas.drawCircle(radius + strokeWidth, radius + strokeWidth, (radius - strokeWidth), paint);
        }
    }

    public void startRipple() {
        // Circles are made visible first, because they start invisible and the animators only
        // change scale and alpha.
        if (!isRippling) {
            for (RippleCircle ripple : ripples) {
                ripple.setVisibility(View.VISIBLE);
            }
            animatorSet.start();
            isRippling = true;
        }
    }

    public void stopRipple() {
        if (isRippling) {
            // end() moves every animator to its end values and stops it. The circles are not set
            // back to invisible here.
            animatorSet.end();
            isRippling = false;
        }
    }
}
