/*
 * Drives the focus tool: a row for each focus mode of UiConfigFocus.optionList and an intensity
 * slider, both writing FocusSettings. A FocusItem's id is the ordinal of its FocusMode. The row of
 * the stored mode is selected at attach; a cancel puts the settings at attach back.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import features.Feature
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.panels.item.FocusItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider

/** Tool panel for choosing the focus mode and its intensity. */
open class FocusToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.OnItemClickListener<FocusItem>, SeekSlider.OnSeekListener {

  private val focusSettings: FocusSettings = stateHandler[FocusSettings::class]
  private val uiConfigFocus: UiConfigFocus = stateHandler[UiConfigFocus::class]

  final override fun feature() = Feature.FOCUS

  override fun getLayoutResource() = R.layout.imgly_panel_tool_focus

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(FocusSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    panelView.findViewById<HorizontalListView>(R.id.optionList).adapter = DataSourceListAdapter().apply {
      setDataSource(uiConfigFocus.optionList)
      setOnItemClickListener(this@FocusToolPanel)
      selectItem(uiConfigFocus.optionList.firstOrNull { it.id == focusSettings.focusMode.ordinal })
    }
    panelView.findViewById<SeekSlider>(R.id.focusSeekSlider).apply {
      setAbsoluteMinMaxValue(0f, 1f)
      setSteps(255)
      value = focusSettings.intensity
      setOnSeekBarChangeListener(this@FocusToolPanel)
    }
  }

  override fun onItemClick(item: FocusItem) {
    focusSettings.focusMode = FocusSettings.FocusMode.values()[item.id]
  }

  override fun onSeekChanged(bar: SeekSlider, value: Float) {
    focusSettings.intensity = value
  }
}
