package app.ui.spinner;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/* ------------------------------------------------------------------------------------------------
A drawable that spins - suitable for 'indeterminate' Progress Bars and other 'loading' indicators.
------------------------------------------------------------------------------------------------ */
public class SpinnerDrawable extends Drawable implements Drawable.Callback,
                                                         Animatable,
                                                         Runnable {
  /**
   * Shared constant state; copies made from it get their own drawable and the same settings.
   */
  public SpinnerState state;

  // Object who owns us (may be a View)
  public Drawable.Callback callback = null;

  // Current spin-angle, in 360-degree transform domain and UI manipulation domain
  public float angle,
  // Amount the angle increases in each step of the animation
                      step;

  // Whether mutate() has already been applied to the underlying drawable
  public boolean mutated,
  // Whether we are currently animating regularly
                  running;

  // ----------------------------------------------------------------------------------------------

  public static final class SpinnerState extends Drawable.ConstantState {
    public int changingConfigs;
    public boolean constantStateAvailable,
                    stateChecked;

    public Drawable drawable;             // The base image to draw directly
    public float pivotX,                  // Active canvas's rotation pivot X-coordinate
                  pivotY;                  // Active canvas's rotation pivot Y-coordinate
    public boolean relativeX,             // Is pivotX relative to the bounds?
                    relativeY;             // Is pivotY relative to the bounds?
    public int frameCount,                // Number of animation frames (calculate 'step' angle smoothness)
                frameDelay;                // Delay between animation frames (ms)

    // ------------------------------------------------------------------------------------------

    public SpinnerState(SpinnerState spinnerState,
                        SpinnerDrawable callback,
                        Resources resources) {
      // A null source leaves every field at its default, including a null drawable.
      if (spinnerState != null) {
        // Copy the base drawable into our desired resources
        drawable = resources == null ? spinnerState.drawable.getConstantState().newDrawable()
                                     : spinnerState.drawable.getConstantState().newDrawable(resources);
        // The copy's invalidate and schedule requests go back to the new SpinnerDrawable.
        drawable.setCallback(callback);
        relativeX = spinnerState.relativeX;
        pivotX = spinnerState.pivotX;
        relativeY = spinnerState.relativeY;
        pivotY = spinnerState.pivotY;
        frameCount = spinnerState.frameCount;
        frameDelay = spinnerState.frameDelay;

        // A copied state is known to have a constant state, so getConstantState skips its check.
        stateChecked =
        constantStateAvailable = true;
      }
    }

    @Override
    public Drawable newDrawable() {
      return new SpinnerDrawable(this, null);
    }

    @Override
    public Drawable newDrawable(Resources resources) {
      return new SpinnerDrawable(this, resources);
    }


    @Override
    public int getChangingConfigurations() {
      return changingConfigs;
    }
  }

  // ----------------------------------------------------------------------------------------------

  public SpinnerDrawable(SpinnerState spinnerState,
                         Resources resources) {
    // Copy custom properties and drawable to our drawable
    state = new SpinnerState(spinnerState,
                             this,
                             resources);

    // Compute angular step
    step = 360.0f/(float)state.frameCount;

    // Filtering smooths the rotated image; BitmapDrawables also get anti-aliased edges.
    if (state.drawable != null) {
      state.drawable.setFilterBitmap(true);
      if (state.drawable instanceof BitmapDrawable)
        ((BitmapDrawable)state.drawable).setAntiAlias(true);
    }
  }

  // ----------------------------------------------------------------------------------------------

  public final void scheduleNextFrame() {
    // Remove any stale scheduled frame on the drawable
    unscheduleSelf(this);
    // Schedule next frame
    scheduleSelf(this, SystemClock.uptimeMillis() + state.frameDelay);
  }

  // ----------------------------------------------------------------------------------------------

  @Override
  public void draw(Canvas canvas) {
    // Rotate and draw the base canvas using our angle and pivot points
    float px, py;

    // Saving limits the rotation to this draw, and restoreToCount undoes it along with any nested
    // saves.
    int restoreCount = canvas.save();
    Drawable innerDrawable = state.drawable;
    // Relative pivots are fractions of the inner bounds size: pivotX 0.5 on a 48-pixel-wide bounds
    // gives px 24.
    Rect bounds = innerDrawable.getBounds();
    // Compute pivot-points
    px = state.relativeX ? bounds.width()*state.pivotX: state.pivotX;
    py = state.relativeY ? bounds.height()*state.pivotY: state.pivotY;
    // Rotate and draw base image
    canvas.rotate(angle, px, py);
    innerDrawable.draw(canvas);
    canvas.restoreToCount(restoreCount);
  }

  @Override
  public int getChangingConfigurations() {
    // Combines the configs of this drawable, its saved state and the inner drawable.
    return super.getChangingConfigurations() | state.changingConfigs | state.drawable.getChangingConfigurations();
  }

  @Override
  public ConstantState getConstantState() {
    // Whether the inner drawable has a constant state is checked once and then cached.
    if (!state.stateChecked) {
      state.constantStateAvailable = (state.drawable.getConstantState() != null);
      state.stateChecked = true;
    }

    if (!state.constantStateAvailable) return null;
    // Current changing configurations are copied into the shared state before it is handed out.
    state.changingConfigs = super.getChangingConfigurations();
    return state;
  }

  @Override
  public int getIntrinsicHeight() {
    return state.drawable.getIntrinsicHeight();
  }

  @Override
  public int getIntrinsicWidth() {
    return state.drawable.getIntrinsicWidth();
  }

  @Override
  public int getOpacity() {
    return state.drawable.getOpacity();
  }

  @Override
  public boolean getPadding(Rect padding) {
    return state.drawable.getPadding(padding);
  }

  /**
   * Any inner invalidation redraws this whole drawable through the owner callback.
   */
  @Override
  public void invalidateDrawable(Drawable who) {
    // State of 'who' unimportant
    if (getCallback() != null)
     getCallback().invalidateDrawable(this);
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  @Override
  public boolean isStateful() {
    return state.drawable.isStateful();
  }

  @Override
  public Drawable mutate() {
    // The inner drawable is mutated only once, and only when the base mutate returns this same
    // instance.
    if (!mutated && super.mutate() == this) {
      state.drawable.mutate();
      mutated = true;
    }
    return this;
  }

  /**
   * The inner drawable takes the same bounds, so the pivots in draw use this drawable's
   * coordinates.
   */
  @Override
  public void onBoundsChange(Rect bounds) {
    // Change bounds on the underlying drawable
    state.drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
  }

  /**
   * One animation frame: advance the angle, redraw, then schedule the next frame.
   */
  @Override
  public void run() {
    // Advance the spin-angle
    angle += step;
    // Wraps before reaching 360 so 0 and 360 never both appear; with step 30 the angle cycles 0,
    // 30 ... 330.
    if (angle > 360.0f - step)
			angle = 0.0f;

    invalidateSelf();
    scheduleNextFrame();
  }

  @Override
  public void scheduleDrawable(Drawable drawable,
                               Runnable action,
                               long when) {
    // Scheduling requests from the inner drawable are forwarded as this drawable's and are dropped
    // when no owner is set.
    if (getCallback() != null)
      getCallback().scheduleDrawable(this, action, when);
  }

  @Override
  public void setAlpha(int alpha) {
    state.drawable.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    state.drawable.setColorFilter(colorFilter);
  }

  @Override
  public boolean setVisible(boolean visible, boolean restart) {
    // The inner drawable sees the visibility change before this drawable's own state changes.
    state.drawable.setVisible(visible, restart);
    
    boolean changed = super.setVisible(visible, restart);
    // Hiding cancels the pending frame; a change to visible or a restart resets to 0 degrees and
    // schedules frames again.
    if (!visible)
      unscheduleSelf(this);
    else {
      if (changed || restart) {
        angle = 0.0f;
        scheduleNextFrame();
      }
    }

    return changed;
  }

  @Override
  public void start() {
    // Guarding on running keeps a second start from rescheduling while already animating.
    if (!running) {
      running = true;
      scheduleNextFrame();
    }
  }

  @Override
  public void stop() {
    // Cancels any pending frame; a later start schedules again.
    running = false;
    unscheduleSelf(this);
  }

  @Override
  public void unscheduleDrawable(Drawable who, Runnable what) {
    if (getCallback() != null)
      getCallback().unscheduleDrawable(this, what);
  }
}
