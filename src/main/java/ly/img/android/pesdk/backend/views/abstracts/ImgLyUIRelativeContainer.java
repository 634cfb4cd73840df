/*
 * Abstract RelativeLayout base with the same StateHandler lookup, attach-time registration and
 * density field as the other containers. Here the lookup runs in the constructor body instead of a
 * field initializer.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import provider.StateHandlerProvider;

public abstract class ImgLyUIRelativeContainer extends RelativeLayout implements StateHandlerProvider {

  /**
   * This null initializer runs after the RelativeLayout constructor, so a handler fetched during
   * that constructor is discarded and looked up again in the three-argument constructor body.
   */
  private StateHandler stateHandler = null;

  protected float density;

  public ImgLyUIRelativeContainer(Context context) {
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
        // A failed lookup is rethrown as a RuntimeException, so the view cannot be built without a
        // handler.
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
    // onStateAttached runs before register, and on detach unregister runs before onStateDetached,
    // so both hooks see the view unregistered.
    onStateAttached(stateHandler);
    stateHandler.register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stateHandler.unregister(this);
    onStateDetached(stateHandler);
  }

  public ImgLyUIRelativeContainer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImgLyUIRelativeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    stateHandler = getStateHandler();
    density = getResources().getDisplayMetrics().density;
  }

}
