/*
 * Abstract View base that resolves the editor's StateHandler in its constructor, records the
 * display density, and registers with the handler only while attached to a window. It tracks that
 * period in the attached flag. getStateHandler is final, so subclasses cannot change how the
 * handler is found.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import provider.StateHandlerProvider;

public abstract class ImgLyUIView extends View implements StateHandlerProvider {

  /**
   * True between onAttachedToWindow and onDetachedFromWindow. It is set before the subclass hook
   * runs on attach and cleared before unregistering on detach.
   */
  protected boolean attached = false;

  /**
   * As in the relative container, this null initializer runs after the View constructor, and the
   * constructor body then fetches the handler.
   */
  private StateHandler stateHandler = null;

  protected float density;

  /** Set by a subclass once it is laid out in a parent, cleared when it releases what it holds. */
  protected boolean destroy = false;

  protected float getUiDensity() {
    return density;
  }

  public ImgLyUIView(Context context) {
    this(context, null, 0);
  }

  @Override
  public final StateHandler getStateHandler() {
    if (stateHandler == null) {
      try {
        if (isInEditMode()) {
          stateHandler = new StateHandler(getContext());
        } else {
          stateHandler = StateHandler.fromContext(getContext());
        }
      } catch (StateHandler.StateHandlerException e) {
        // On failure the trace is printed and null is returned rather than rethrown.
        e.printStackTrace();
      }
    }
    return stateHandler;
  }

  protected void onStateAttached(StateHandler stateHandler) {}

  protected void onStateDetached(StateHandler stateHandler) {}

  /** Runs last on detach: a subclass releases here what it holds. */
  protected void onDetachedFromUI(StateHandler stateHandler) {}

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
    onStateAttached(stateHandler);
    stateHandler.register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attached = false;
    stateHandler.unregister(this);
    onStateDetached(stateHandler);
    onDetachedFromUI(stateHandler);
  }

  public ImgLyUIView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImgLyUIView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  /**
   * Every shorter constructor ends here, so the handler and density are always set here.
   */
  public ImgLyUIView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    stateHandler = getStateHandler();
    density = getResources().getDisplayMetrics().density;
  }

}
