/*
 * Shows the video trim panel: a trim slider, a play toggle and labels for the current playback
 * position and the trimmed length. Time values come from VideoState and TrimSettings in
 * nanoseconds and are shown as minutes and seconds. The label, toggle and slider methods are open,
 * so callers or subclasses can refresh each part of the view separately. Playback is flipped
 * through the companion's togglePlayback, which the play button's click listener calls.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import features.Feature
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.ViewVisibilityListener
import kotlin.math.floor

/**
 * Panel responsible for trim operation.
 *
 */
open class VideoTrimToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val videoState: VideoState = stateHandler[VideoState::class.java]
  private val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]
  private var positionView: TextView? = null
  private var durationView: TextView? = null
  private var trimSlider: TrimSlider? = null
  private var playToggle: ToggleButton? = null

  final override fun feature(): Feature =
    Feature.TRIM

  /**
   * Lists TrimSettings so its changes are recorded for undo while trimming.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> =
      arrayOf(TrimSettings::class.java)

  override fun getLayoutResource(): Int =
    layoutRes

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    durationView = panelView.findViewById(R.id.text_duration)
    positionView = panelView.findViewById(R.id.text_position)
    trimSlider = panelView.findViewById(R.id.slider_trim)
    playToggle = panelView.findViewById(R.id.button_play)
    playToggle?.setOnClickListener { togglePlayback(this, it) }
  }

  override fun onDetached() {
  }

  open fun updateTimeLabels() {
    val videoPos = videoState.presentationTimeInNano.coerceAtLeast(0)
    // A negative clamped end time falls back to the video's full duration.
    val videoEnd = when {
      trimSettings.clampedEndTime < 0 -> videoState.durationInNano
      else -> trimSettings.clampedEndTime
    }

    // Floored at zero, so an end before the start shows 0:00 instead of a negative time.
    val videoDuration = (videoEnd - trimSettings.clampedStartTime).coerceAtLeast(0)

    positionView?.apply {
      // Nanoseconds are truncated to whole seconds and then split into minutes and seconds. For
      // example, 125.7e9 ns gives 125 s, which is 2 minutes and 5 seconds.
      val seconds = (videoPos / 1E9).toLong()
      val minutes = floor(seconds / 60f).toLong()
      text = resources.getString(R.string.trim_position_format, minutes, (seconds - 60f * minutes).toLong())
    }
    durationView?.apply {
      val seconds = (videoDuration / 1E9).toLong()
      val minutes = floor(seconds / 60f).toLong()
      text = resources.getString(R.string.trim_duration_format, minutes, (seconds - 60f * minutes).toLong())
    }
  }

  open fun updateToggle() {
    // Checked means the video is not playing, so the checked state shows the play action.
    playToggle?.isChecked = !videoState.isPlaying
  }

  open fun resetSlider() {
    trimSlider?.refreshFocus()
  }

  override fun createShowAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
    )
    set.addListener(ViewVisibilityListener(panelView))
    // Appears with no animation when the current tool is the trim tool itself, and over 300 ms
    // otherwise.
    set.duration = if (stateHandler[UiStateMenu::class].currentToolId == "imgly_tool_trim") 0 else 300
    return set
  }

  override fun createExitAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    set.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
    )
    set.addListener(ViewVisibilityListener(panelView))
    set.duration = 300
    return set
  }

  companion object {
    private val layoutRes = R.layout.panel_tool_video_trim

    private fun togglePlayback(panel: VideoTrimToolPanel, view: View) {
      // The action depends on the current playing state; the view argument is not used.
      if (panel.videoState.isPlaying) {
        panel.videoState.stopVideo()
      } else {
        panel.videoState.startVideo()
      }
    }
  }
}
