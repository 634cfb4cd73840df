/*
 * The adjustment tool: one row for each value of ColorAdjustmentSettings and a row that resets
 * them all; the slider writes the value of the selected row within that value's range.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import features.Feature
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import kotlin.reflect.KMutableProperty0

open class AdjustmentToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), SeekSlider.OnSeekBarChangeListener {
  private val adjustments: ColorAdjustmentSettings = stateHandler[ColorAdjustmentSettings::class]

  /** A value of the settings with its row name, its range and its neutral value. */
  private class Value(val property: KMutableProperty0<Float>, val name: Int, val min: Float, val max: Float, val neutral: Float)

  // The ranges are those the settings take from a saved file: gamma 0.5..2, contrast -1..2, the others -1..1.
  private val values = with(adjustments) {
    listOf(
      Value(::gamma, R.string.adjustment_gamma, 0.5f, 2f, 1f),
      Value(::blacks, R.string.adjustment_blacks, -1f, 1f, 0f),
      Value(::whites, R.string.adjustment_whites, -1f, 1f, 0f),
      Value(::shadow, R.string.adjustment_shadow, -1f, 1f, 0f),
      Value(::clarity, R.string.adjustment_clarity, -1f, 1f, 0f),
      Value(::exposure, R.string.adjustment_exposure, -1f, 1f, 0f),
      Value(::contrast, R.string.adjustment_contrast, -1f, 2f, 0f),
      Value(::highlight, R.string.adjustment_highlight, -1f, 1f, 0f),
      Value(::sharpness, R.string.adjustment_sharpness, -1f, 1f, 0f),
      Value(::saturation, R.string.adjustment_saturation, -1f, 1f, 0f),
      Value(::brightness, R.string.adjustment_brightness, -1f, 1f, 0f),
      Value(::temperature, R.string.adjustment_temperature, -1f, 1f, 0f)
    )
  }
  private val resetId = values.size
  private var selected: Value? = null
  private var seekSlider: SeekSlider? = null

  override fun getLayoutResource() = R.layout.imgly_panel_tool_adjustment

  override fun getHistorySettings(): Array<Class<out Settings<*>>>? = arrayOf(ColorAdjustmentSettings::class.java)

  override fun feature() = Feature.ADJUSTMENTS

  override fun onSeekChanged(bar: SeekSlider, value: Float) {
    selected?.property?.set(value)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    seekSlider = panelView.findViewById<SeekSlider>(R.id.adjustmentSeekSlider).apply {
      setOnSeekBarChangeListener(this@AdjustmentToolPanel)
    }
    syncSlider()
    val items = values.mapIndexed { index, it -> IconItem(index, it.name, null) } + IconItem(resetId, R.string.adjustment_reset, null)
    panelView.findViewById<HorizontalListView>(R.id.adjustmentList).adapter = DataSourceListAdapter().apply {
      setData(items)
      setOnItemClickListener {
        val id = (it as IconItem).id
        if (id == resetId) adjustments.resetAll()
        selected = values.getOrNull(id)
        syncSlider()
      }
    }
  }

  /** Shows the selected value within its range; hidden while no value is selected. */
  private fun syncSlider() {
    val slider = seekSlider ?: return
    val value = selected
    slider.visibility = if (value == null) View.INVISIBLE else View.VISIBLE
    if (value == null) return
    slider.apply {
      setAbsoluteMinMaxValue(value.min, value.max)
      setSteps(255)
      this.value = value.property.get()
      snapValue = value.neutral
      neutralStartPoint = value.neutral
    }
  }
}
