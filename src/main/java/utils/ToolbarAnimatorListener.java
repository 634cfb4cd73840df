package utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Shows the toolbar when its animation starts and hides it (INVISIBLE) when it ends faded out. */
public class ToolbarAnimatorListener extends AnimatorListenerAdapter {
  private final View view;

  public ToolbarAnimatorListener(View view) {
    this.view = view;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    view.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    if (view.getAlpha() == 0f) view.setVisibility(View.INVISIBLE);
  }
}
