/*
 * Abstract LinearLayout base that resolves the editor's StateHandler from its Context, or builds
 * one in the layout editor, and registers this view with it while the view is attached to a
 * window. The subclass hooks onStateAttached and onStateDetached run before registration and after
 * unregistration. It also stores the display density for subclasses.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import provider.StateHandlerProvider;

public abstract class ImgLyUILinearContainer extends LinearLayout implements StateHandlerProvider {

  /**
   * Resolved by this initializer right after the LinearLayout constructor returns, before the
   * constructor body sets density.
   */
  private StateHandler stateHandler = getStateHandler();

  protected float density;

  public ImgLyUILinearContainer(Context context) {
    this(context, null, 0);
  }

  @Override
  public StateHandler getStateHandler() {
    if (stateHandler == null) {
      try {
        if (isInEditMode()) {
          stateHandler = new StateHandler(getContext());
        } else {
          stateHandler = StateHandler.fromContext(getContext());
        }
      } catch (StateHandler.StateHandlerException e) {
        // As in the frame container, a failed lookup is rethrown unchecked, so construction fails
        // instead of leaving the handler null.
        throw new RuntimeException(e);
      }
    }
    return stateHandler;
  }

  protected void onStateAttached(StateHandler stateHandler) {

  }

  protected void onStateDetached(StateHandler stateHandler) {

  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    onStateAttached(stateHandler);
    stateHandler.register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stateHandler.unregister(this);
    onStateDetached(stateHandler);
  }

  public ImgLyUILinearContainer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImgLyUILinearContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    density = getResources().getDisplayMetrics().density;
  }

}
