package ly.img.android.pesdk.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the views when their animation starts (INVISIBLE ones become VISIBLE, GONE ones stay GONE)
 * and hides those faded out to alpha 0 (INVISIBLE) when it ends. Does nothing after a cancel.
 */
public class ViewVisibilityListener extends AnimatorListenerAdapter {

  private final View[] views;
  private boolean canceled;

  public ViewVisibilityListener(View view) {
    this(view, new View[0]);
  }

  public ViewVisibilityListener(View view, View other) {
    this(view, new View[]{other});
  }

  public ViewVisibilityListener(View view, View[] others) {
    views = new View[others.length + 1];
    views[0] = view;
    System.arraycopy(others, 0, views, 1, others.length);
  }

  @Override
  public void onAnimationStart(Animator animation) {
    canceled = false;
    for (View view : views) {
      if (view.getVisibility() == View.INVISIBLE) view.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    canceled = true;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    if (canceled) return;
    for (View view : views) {
      if (view.getAlpha() == 0f) view.setVisibility(View.INVISIBLE);
    }
  }
}
