/*
 * Abstract FrameLayout base that gives each subclass the editor's StateHandler, the display
 * density and the EditorShowState model, and ties registration with the handler to window
 * attachment. The handler is looked up from the Context, or created fresh in the layout editor,
 * and cached in a field. Subclasses override onStateAttached and onStateDetached, and both run
 * while this view is not registered.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import provider.StateHandlerProvider;

public abstract class ImgLyUIFrameContainer extends FrameLayout implements StateHandlerProvider {


  protected float density = 1;
  /**
   * The initializer runs after the FrameLayout constructor returns and before the constructor
   * body, so the handler is set when the body reads EditorShowState.
   */
  private StateHandler stateHandler = getStateHandler();
  protected EditorShowState editorShowState;

  public ImgLyUIFrameContainer(Context context) {
    this(context, null, 0);
  }

  @Override
  public StateHandler getStateHandler() {
    if (stateHandler == null) {
      if (isInEditMode()) {
        stateHandler = new StateHandler(getContext());
      } else {
        try {
          // A failed lookup is rethrown unchecked, so construction fails with its cause.
          stateHandler = StateHandler.fromContext(getContext());
        } catch (StateHandler.StateHandlerException e) {
          throw new RuntimeException(e);
        }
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
    // The hook runs before register, and on detach unregister runs before the hook.
    onStateAttached(stateHandler);
    stateHandler.register(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stateHandler.unregister(this);
    onStateDetached(stateHandler);
  }

  public ImgLyUIFrameContainer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImgLyUIFrameContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    density = getResources().getDisplayMetrics().density;
    editorShowState = stateHandler.getStateModel(EditorShowState.class);
  }
}
