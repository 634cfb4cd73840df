/*
 * The font list of the text options: the rows of UiConfigText.fontPreviewList, the selected text
 * layer's font preselected. A tap gives the selected text layer that font (the font asset of that
 * id) and keeps its id in UiStateText for the next text.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import assets.FontFileSource
import features.Feature
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView

open class TextFontToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
  DataSourceListAdapter.OnItemClickListener<FontPreviewItem> {

  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class.java]
  private val uiConfigText: UiConfigText = stateHandler[UiConfigText::class.java]
  private val uiStateText: UiStateText = stateHandler[UiStateText::class.java]

  /**
   * Re-evaluated on each access; null when nothing is selected or the selected layer is not a text
   * layer.
   */
  private val textLayerSettings: TextLayerSettings?
    get() = layerListSettings.getSelectedLayer() as? TextLayerSettings

  final override fun feature(): Feature = Feature.TEXT

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text_font

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // Null when there is no selected text layer or its attributes or font are missing.
    val fontId = textLayerSettings?.getAttributes()?.getFont()?.id
    panelView.findViewById<HorizontalListView>(R.id.fontList)!!.adapter = DataSourceListAdapter().apply {
      setData(uiConfigText.fontPreviewList)
      setOnItemClickListener(this@TextFontToolPanel)
      // Preselects the first row whose font id equals the layer's; when none matches, selectItem
      // gets null.
      selectItem(uiConfigText.fontPreviewList.firstOrNull { it.fontId == fontId })
    }
  }

  override fun onItemClick(item: FontPreviewItem) {
    textLayerSettings?.let {
      // The row's font id is looked up as a font asset in AssetConfig, and the result is set on
      // the layer's attributes.
      it.getAttributes()?.setFont(stateHandler[AssetConfig::class.java].findAsset(FontFileSource::class.java, item.fontId))
      // The font is changed inside the attributes object, so the layer is told of the change
      // explicitly before the step is saved to the panel history.
      it.notifyTextAttributesChanged()
      saveLocalState()
    }
    // Runs even when no text layer is selected, so the chosen font id is kept in UiStateText for
    // the next text.
    uiStateText.setFontId(item.fontId)
  }
}
