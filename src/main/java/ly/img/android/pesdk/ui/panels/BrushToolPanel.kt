/*
 * Drives the brush tool: the palette of UiConfigBrush, whose colour rows set the brush colour of
 * BrushSettings; a size and a hardness slider within the config's bounds; the option items; and
 * the quick options, whose undo (3) and redo (2) buttons step through the panel's history of the
 * painting. A brush without a colour takes the config's default colour at attach.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import features.Feature
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider

/** Tool panel for the brush: its colour, size and hardness, and undo and redo of the painting. */
open class BrushToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val brushSettings: BrushSettings = stateHandler[BrushSettings::class]
  private val uiConfigBrush: UiConfigBrush = stateHandler[UiConfigBrush::class]

  final override fun feature() = Feature.BRUSH

  override fun getLayoutResource() = R.layout.imgly_panel_tool_brush

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(BrushSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    if (!brushSettings.hasBrushColor()) {
      brushSettings.setBrushColor(uiConfigBrush.resolveDefaultBrushColor())
    }
    panelView.findViewById<HorizontalListView>(R.id.colorList).adapter = DataSourceListAdapter().apply {
      setDataSource(uiConfigBrush.colors)
      setOnItemClickListener(DataSourceListAdapter.OnItemClickListener<ColorItem> { item ->
        if (item !is ColorHeaderItem) brushSettings.setBrushColor(item.colorSource.color)
      })
      selectItem(uiConfigBrush.colors.firstOrNull { it !is ColorHeaderItem && it.colorSource.color == brushSettings.getBrushColor() })
    }
    panelView.findViewById<HorizontalListView>(R.id.optionList).adapter = DataSourceListAdapter().apply {
      setDataSource(uiConfigBrush.optionList)
    }
    panelView.findViewById<HorizontalListView>(R.id.quickOptionList).adapter = DataSourceListAdapter().apply {
      setDataSource(uiConfigBrush.quickOptionList)
      setOnItemClickListener(DataSourceListAdapter.OnItemClickListener<AbstractOptionItem> { item ->
        when (item.id) {
          3 -> undoLocalState()
          2 -> redoLocalState()
        }
      })
    }
    panelView.findViewById<SeekSlider>(R.id.brushSizeSlider).apply {
      setAbsoluteMinMaxValue(uiConfigBrush.minimumSize, uiConfigBrush.maximumSize)
      value = brushSettings.brushSize
      setOnSeekBarChangeListener(object : SeekSlider.OnSeekListener {
        override fun onSeekChanged(bar: SeekSlider, value: Float) {
          brushSettings.brushSize = value
        }
      })
    }
    panelView.findViewById<SeekSlider>(R.id.brushHardnessSlider).apply {
      setAbsoluteMinMaxValue(uiConfigBrush.minimumHardness, uiConfigBrush.maximumHardness)
      value = brushSettings.brushHardness
      setOnSeekBarChangeListener(object : SeekSlider.OnSeekListener {
        override fun onSeekChanged(bar: SeekSlider, value: Float) {
          brushSettings.brushHardness = value
        }
      })
    }
  }
}
