/*
 * The time of the selected sprite (a text or sticker layer) within the video: a trim slider whose
 * range reads and writes the sprite's start and end time instead of the video trim. The end, unset
 * on a new sprite, is shown as the video's end; start and end are kept in order within the video.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import features.Feature
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.NumberUtils

open class SpriteDurationToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class.java]
  private val videoState: VideoState = stateHandler[VideoState::class.java]

  final override fun feature(): Feature = Feature.TRIM

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_sprite_duration

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    val sprite = layerListSettings.getSelectedLayer() as? SpriteLayerSettings
    panelView.findViewById<TrimSlider>(R.id.spriteDurationSlider)!!.apply {
      getStartTimeInNanoseconds = { sprite?.startTimeInNano ?: 0L }
      getEndTimeInNanoseconds = { minOf(sprite?.endTimeInNano ?: Long.MAX_VALUE, videoState.durationInNano) }
      setStartTimeInNanoseconds = { sprite?.startTimeInNano = NumberUtils.clampLong(it, 0L, endTimeInNanoseconds) }
      setEndTimeInNanoseconds = { sprite?.endTimeInNano = NumberUtils.clampLong(it, startTimeInNanoseconds, videoState.durationInNano) }
    }
  }
}
