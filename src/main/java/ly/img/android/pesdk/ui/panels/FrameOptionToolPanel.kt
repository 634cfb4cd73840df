/*
 * Drives the frame tool: the frames of UiConfigFrame.frameList as rows, and its option and quick
 * option items as the config defines them. A frame row names its asset in AssetConfig; a tap sets
 * that asset as the frame of FrameSettings. The row of the stored frame is selected at attach; a
 * cancel puts the settings at attach back.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import assets.FrameAsset
import features.Feature
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.panels.item.FrameListItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView

/** Tool panel for choosing the frame around the image. */
open class FrameOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.OnItemClickListener<FrameListItem> {

  private val frameSettings: FrameSettings = stateHandler[FrameSettings::class]
  private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
  private val uiConfigFrame: UiConfigFrame = stateHandler[UiConfigFrame::class]

  final override fun feature() = Feature.FRAME

  override fun getLayoutResource() = R.layout.imgly_panel_tool_frame

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(FrameSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    panelView.findViewById<HorizontalListView>(R.id.frameList).adapter = DataSourceListAdapter().apply {
      setDataSource(uiConfigFrame.frameList)
      setOnItemClickListener(this@FrameOptionToolPanel)
      selectItem(uiConfigFrame.frameList.findById(frameSettings.frameConfig.id))
    }
    panelView.findViewById<HorizontalListView>(R.id.optionList).adapter = DataSourceListAdapter().apply {
      setDataSource(uiConfigFrame.optionList)
    }
    panelView.findViewById<HorizontalListView>(R.id.quickOptionList).adapter = DataSourceListAdapter().apply {
      setDataSource(uiConfigFrame.quickOptionsList)
    }
  }

  override fun onItemClick(item: FrameListItem) {
    assetConfig.findAsset(FrameAsset::class, item.id)?.let { frameSettings.frameConfig = it }
  }
}
