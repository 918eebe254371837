/*
 * Draws a circular progress indicator from drawables in one of two modes, chosen by
 * setIndeterminate, which also sets currentDrawable for onMeasure and onDraw. In determinate mode
 * onDraw draws the progress drawable dimmed, then draws it again in full colour into an offscreen
 * bitmap, erases a pie wedge for the unfinished part, and lays that bitmap on top. setProgress and
 * setMax turn progress into the wedge angle. In indeterminate mode an Animatable drawable is
 * started on the next draw; any other drawable has its level driven by a looping AlphaAnimation,
 * redrawn about every 200 ms. Visibility and window attach or detach start and stop that
 * animation.
 */
package com.jalmebex.freevpnmaster.viewall;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import app.vpn.main.RippleAttrs;
import app.ui.spinner.SpinnerDrawable;

/**
 * This widget animates an arc that ends within a circle.
 * While 'indeterminate', it animates its indeterminate drawable.
 *
 */
public class CircleProgressBar extends View {

	/**
	 * Set only while onDraw changes the drawable level, so invalidateDrawable ignores the
	 * invalidation this causes.
	 */
	public boolean updatingLevel;

	// used for animating the spinner:
	public boolean pendingAnimatableStart;
	public AlphaAnimation alphaAnimation;
	public Transformation transformation;
	public Interpolator interpolator;
	public long lastInvalidateTime;

	// used for drawing the progress arc:
	public Paint paint;
	public Canvas bitmapCanvas;
	public Bitmap bitmap;
	public RectF progressBounds;
	/**
	 * Degrees of the circle not yet filled. Starting at -1 makes the first setProgress call always
	 * differ and invalidate.
	 */
	public int remainingAngle = -1;

	// properties and drawables:
	public int progress;
	public int max = 100;
	public boolean indeterminate;
	public Drawable indeterminateDrawable;
	public Drawable progressDrawable;
	public Drawable currentDrawable;
	public boolean suppressInvalidate;

	// colors used for rendering the progress arc.
	public static final ColorFilter disabledColorFilter =
			new LightingColorFilter(0xFF444444, 0x010101);


	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Paint, drawables and the arc bitmap are only created from XML attributes here; with null
		// attrs they all stay null.
		if (attrs != null) {
			// suppress invalidation while the XML attributes are applied:
			suppressInvalidate = true;

			TypedArray a =
					context.obtainStyledAttributes(attrs,
							RippleAttrs.ExtCircleProgressBar);

			Drawable drawable;
			// Index 2 is read as the progress drawable, index 1 as the indeterminate drawable and
			// index 0 as the indeterminate flag.
			drawable = a.getDrawable(2);
			progressDrawable = drawable;
			if (drawable != null) {
				setProgressDrawable(drawable);
			}

			drawable = a.getDrawable(1);
			indeterminateDrawable = drawable;
			if (drawable != null) {
				// Only a BitmapDrawable is wrapped in a SpinnerDrawable pivoting on its centre;
				// any other drawable is used as given.
				if (drawable instanceof BitmapDrawable) {
					SpinnerDrawable.SpinnerState state
							= new SpinnerDrawable.SpinnerState(null, null, null);
					state.drawable = drawable;
					state.relativeX = true;
					state.pivotX = 0.5f;
					state.relativeY = true;
					state.pivotY = 0.5f;
					state.frameCount = 12;
					state.frameDelay = 100;
					indeterminateDrawable = new SpinnerDrawable(state, getResources());
				}
				setIndeterminateDrawable(indeterminateDrawable);
			}

			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setColor(Color.TRANSPARENT);
			// CLEAR mode makes drawArc erase the pixels it covers in the bitmap instead of
			// painting them, so the colour set above does not matter.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

			// Runs after both drawables are set, because it picks currentDrawable from them and
			// sizes the arc bitmap from it. The view starts determinate, so with a progress
			// drawable it starts from the other mode: a false flag then still makes the bitmap.
			boolean indeterminateFlag = a.getBoolean(0, false);
			indeterminate = !indeterminateFlag && progressDrawable != null;
			setIndeterminate(indeterminateFlag);

			// Cleared before recycle, so later postInvalidate calls behave normally again.
			suppressInvalidate = false;
			a.recycle();
		}
	}

	/**
	 * Nothing starts unless the view is VISIBLE; setVisibility calls this again when the view
	 * becomes visible.
	 */
	public void startIndeterminateAnimation() {
		if (getVisibility() != VISIBLE) {
			return;
		}
		if (indeterminateDrawable instanceof Animatable) {
			// The Animatable is started by onDraw after its next draw, not here.
			pendingAnimatableStart = true;
			invalidate();
		} else {
			if (interpolator == null) {
				interpolator = new LinearInterpolator();
			}
			if (transformation != null) {
				transformation.clear();
			}
			if (alphaAnimation != null) {
				// Any running animation is discarded, so each call restarts the cycle from alpha
				// 0.
				alphaAnimation.reset();
				alphaAnimation = null;
			}
			transformation = new Transformation();
			// The alpha value is never applied to the view; onDraw reads it as a clock that rises
			// from 0 to 1 every 4000 ms and repeats.
			alphaAnimation = new AlphaAnimation(0f, 1f);
			alphaAnimation.setRepeatMode(AlphaAnimation.RESTART);
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setDuration(4000);
			alphaAnimation.setInterpolator(interpolator);
			alphaAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
			postInvalidate();
		}
	}

	public final void stopIndeterminateAnimation() {
		// With alphaAnimation null, onDraw stops updating the level and stops scheduling redraws.
		alphaAnimation = null;
		transformation = null;
		if (indeterminateDrawable instanceof Animatable) {
			((Animatable) indeterminateDrawable).stop();
			pendingAnimatableStart = false;
		}
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		// Both drawables get the state, not only the current one, so switching modes shows the
		// right state at once.
		int[] state = getDrawableState();
		if (progressDrawable != null && progressDrawable.isStateful()) {
			progressDrawable.setState(state);
		}
		if (indeterminateDrawable != null && indeterminateDrawable.isStateful()) {
			indeterminateDrawable.setState(state);
		}
	}

	/**
	 * @see #setMax(int)
	 * @see #setProgress(int)
	 */
	public int getMax() {
		return max;
	}

	/**
	 * @see #getMax()
	 * @see #setProgress(int)
	 */
	public int getProgress() {
		return progress;
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		// Skips invalidations raised by setLevel inside onDraw; the redraw pace comes from the 200
		// ms postInvalidateDelayed instead.
		if (updatingLevel) {
			return;
		}
		if (verifyDrawable(drawable)) {
			Rect dirty = drawable.getBounds();
			// Drawable bounds are relative to the padded content area, so padding and scroll are
			// added: bounds (0,0,100,100) with left padding 8, top padding 4 and no scroll
			// invalidate (8,4,108,104).
			int scrollX = getScrollX() + getPaddingLeft();
			int scrollY = getScrollY() + getPaddingTop();
			invalidate(dirty.left + scrollX, dirty.top + scrollY,
					dirty.right + scrollX, dirty.bottom + scrollY);
		} else {
			super.invalidateDrawable(drawable);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (indeterminate) {
			startIndeterminateAnimation();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (indeterminate) {
			stopIndeterminateAnimation();
		}
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable d = currentDrawable;
		if (d != null) {
			// translate the canvas in case we're using padding:
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());

			if (!indeterminate) {
				// First pass: the whole drawable, dimmed by the filter, shows the unfinished part
				// of the circle.
				d.setColorFilter(disabledColorFilter);
				d.draw(canvas);
				d.clearColorFilter();

				// draw the progress arc on a separate canvas.
				if (bitmap != null) {
					bitmap.eraseColor(Color.TRANSPARENT);
				}
				d.draw(bitmapCanvas);

				// Android measures angles clockwise from 3 o'clock, with 270 at 12 o'clock. With
				// max 100 and progress 25 the angle is 270, so the erase runs from 0 to 270 and
				// leaves the full-colour wedge from 12 to 3 o'clock.
				bitmapCanvas.drawArc(
						progressBounds,
						270 - remainingAngle,
						remainingAngle, true, paint);

				// finally, draw the arc bitmap onto the display that shows our
				// progress.
				canvas.drawBitmap(bitmap, 0, 0, null);
			} else {
				long now = getDrawingTime();
				if (alphaAnimation != null) {
					alphaAnimation.getTransformation(now, transformation);
					float scale = transformation.getAlpha();
					try {
						updatingLevel = true;
						// Drawable levels run from 0 to 10000: 1000 ms into the 4000 ms linear
						// cycle the alpha is 0.25 and the level 2500.
						d.setLevel((int) (scale * 10000.0f));
					} finally {
						updatingLevel = false;
					}
					// A delayed redraw is only posted if 200 ms have passed since the last one,
					// which limits this path to about five frames a second.
					if (SystemClock.uptimeMillis() - lastInvalidateTime >= 200) {
						lastInvalidateTime = SystemClock.uptimeMillis();
						postInvalidateDelayed(200);
					}
				}
				d.draw(canvas);
			}
			canvas.restore();
			// Starting after the first draw means the drawable has bounds and is shown before its
			// animation runs.
			if (pendingAnimatableStart && d instanceof Animatable) {
				((Animatable) d).start();
				pendingAnimatableStart = false;
			}
		}
	}

	@Override
	public void onMeasure(int widthSize, int heightSize) {
		Drawable d = currentDrawable;
		if (d != null) {
			// Each side is at least 50 px plus padding: an intrinsic 40x120 with padding 10 on
			// every side asks for 70x140 before resolveSize applies the parent's spec.
			int dw = Math.max(50, d.getIntrinsicWidth());
			int dh = Math.max(50, d.getIntrinsicHeight());
			dw += getPaddingLeft();
			dw += getPaddingRight();
			dw = resolveSize(dw, widthSize);
			dh += getPaddingTop();
			dh += getPaddingBottom();
			dh = resolveSize(dh, heightSize);
			setMeasuredDimension(dw, dh);
		} else {
			super.onMeasure(widthSize, heightSize);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Both drawables are sized to the content area, so switching mode needs no new layout: a
		// 200x200 view with padding 10 gives bounds (0,0,180,180).
		w -= getPaddingRight() + getPaddingLeft();
		h -= getPaddingBottom() + getPaddingTop();

		Drawable d = indeterminateDrawable;
		if (d != null) {
			d.setBounds(0, 0, w, h);
		}
		d = progressDrawable;
		if (d != null) {
			d.setBounds(0, 0, w, h);
		}
	}

	@Override
	public void postInvalidate() {
		// Drops posted redraws while the constructor applies attributes; direct invalidate() calls
		// are not affected.
		if (suppressInvalidate) {
			return;
		}
		super.postInvalidate();
	}

	/**
	 * styled attribute, programmatic equivalent of ProgressBar#indeterminate
	 */
	public synchronized void setIndeterminate(boolean indeterminate) {
		// Does nothing when the mode is unchanged, so the bitmap is only rebuilt on a real switch.
		if (indeterminate != this.indeterminate) {
			this.indeterminate = indeterminate;
			if (indeterminate) {
				currentDrawable = indeterminateDrawable;
				startIndeterminateAnimation();
			} else {
				currentDrawable = progressDrawable;

				// creates the rendering bitmap, used to draw the progress arc.
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				// Requires a non-null progress drawable with positive intrinsic width and height;
				// the bitmap and the erase bounds take that size, not the view size.
				bitmap = Bitmap.createBitmap(
						currentDrawable.getIntrinsicWidth(),
						currentDrawable.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);
				bitmapCanvas = new Canvas(bitmap);
				progressBounds = new RectF(
						0, 0, bitmap.getWidth(), bitmap.getHeight());
				stopIndeterminateAnimation();
			}
		}
	}

	@Override
	public boolean verifyDrawable(Drawable who) {
		// Recognising both drawables lets their self-invalidations and scheduled frames reach this
		// view through invalidateDrawable.
		return
				who == progressDrawable || who == indeterminateDrawable ||
						super.verifyDrawable(who);
	}

	/**
	 * display this drawable when {@link #setIndeterminate(boolean)} is set to true.
	 */
	public void setIndeterminateDrawable(Drawable d) {
		if (d != null) {
			// As the callback, this view receives the drawable's invalidation and scheduling
			// requests.
			d.setCallback(this);
		}
		indeterminateDrawable = d;
		// In determinate mode the drawable is only stored and shown after a switch to
		// indeterminate.
		if (indeterminate) {
			currentDrawable = d;
			postInvalidate();
		}
	}

	/**
	 * sets a positive maximum and clamps the current progress to it
	 */
	public synchronized void setMax(int max) {
		// Zero, negative or unchanged maxima are ignored. Otherwise progress is clamped again:
		// progress 80 with a new max of 50 becomes 50, angle 0.
		if (max > 0 && this.max != max) {
			this.max = max;
			setProgress(this.progress);
		}
	}

	/**
	 * @see #getProgress()
	 * @see #setMax(int)
	 */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		if (progress > max) {
			this.progress = max;
		} else if (progress < 0) {
			this.progress = 0;
		}
		// Integer division truncates, so small steps may not change the angle: with max 1000,
		// progress 1 and 2 both give 359 and the second call does not redraw.
		int remainingAngle = 360 * (max - this.progress) / max;
		if (remainingAngle != this.remainingAngle) {
			this.remainingAngle = remainingAngle;
			invalidate();
		}
	}

	/**
	 * display this drawable when {@link #setIndeterminate(boolean)} is set to false.
	 */
	public void setProgressDrawable(Drawable d) {
		if (d != null) {
			d.setCallback(this);
			// Measuring uses the drawable's intrinsic size, so a new drawable needs a new layout.
			requestLayout();
		}
		progressDrawable = d;
		// The arc bitmap keeps its old size here; only a switch in setIndeterminate rebuilds it.
		if (!indeterminate) {
			currentDrawable = d;
			postInvalidate();
		}
	}

	/**
	 * starts or stops the indeterminate animation along with the visibility
	 */
	@Override
	public void setVisibility(int v) {
		// Repeating the same visibility does nothing; in determinate mode only super runs.
		if (getVisibility() != v) {
			super.setVisibility(v);
			if (!indeterminate) {
				return;
			}

			if (v == GONE || v == INVISIBLE) {
				stopIndeterminateAnimation();
			} else {
				startIndeterminateAnimation();
			}
		}
	}
}
