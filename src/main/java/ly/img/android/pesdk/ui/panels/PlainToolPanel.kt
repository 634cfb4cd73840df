package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.utils.ViewVisibilityListener

/** A tool panel that the main menu offers by name: it opens and closes; its controls are not in this build. */
abstract class PlainToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
  override fun getLayoutResource() = R.layout.imgly_panel_tool

  override fun createShowAnimator(panelView: View): Animator =
    ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f).apply { addListener(ViewVisibilityListener(panelView)); duration = 300 }

  override fun createExitAnimator(panelView: View): Animator =
    ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f).apply { addListener(ViewVisibilityListener(panelView)); duration = 300 }

  override fun onDetached() {}
}
