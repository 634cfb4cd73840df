/*
 * The text design options, for the selected text design layer: the colour rows of
 * UiConfigTextDesign set its colour; the rows of its quickOptionList add another text design
 * (the text design tool), delete it, invert it, bring it to front, and undo or redo a step.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import features.Feature
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView

open class TextDesignOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class.java]
  private val uiConfigTextDesign: UiConfigTextDesign = stateHandler[UiConfigTextDesign::class.java]
  /**
   * Read anew from the selection on each access, so it follows a change of selected layer; it is
   * null whenever the selected layer is not a text design layer, and the colour and most option
   * actions then do nothing.
   */
  private val layer get() = layerListSettings.getSelectedLayer() as? TextDesignLayerSettings

  final override fun feature(): Feature = Feature.TEXT_DESIGN

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text_design_options

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    panelView.findViewById<HorizontalListView>(R.id.colorList).adapter = DataSourceListAdapter().apply {
      setData(uiConfigTextDesign.getColorList())
      // Header rows only label the palette and are skipped; a colour row recolours the layer and
      // saves a step to the panel history, so undo (id 3) can reach it.
      setOnItemClickListener(DataSourceListAdapter.OnItemClickListener<ColorItem> { item ->
        if (item !is ColorHeaderItem) layer?.let {
          it.color = item.colorSource.color
          saveLocalState()
        }
      })
    }
    panelView.findViewById<HorizontalListView>(R.id.optionList).adapter = DataSourceListAdapter().apply {
      setData(uiConfigTextDesign.quickOptionList)
      setOnItemClickListener(DataSourceListAdapter.OnItemClickListener<OptionItem> { onItemClick(it.id) })
    }
  }

  /**
   * Maps option ids to actions: 5 opens the text design tool, 2 deletes, 0 inverts, 1 brings to
   * front, 3 undoes and 4 redoes; any other id does nothing.
   */
  private fun onItemClick(id: Int) {
    val menu = stateHandler[UiStateMenu::class.java]
    // The layer is read once, so every branch acts on the same layer.
    val layer = layer
    when (id) {
      5 -> menu.openTool("imgly_tool_text_design")
      // The layer is removed and the options tool closed, with no history step saved here.
      2 -> layer?.let {
        layerListSettings.removeLayer(it)
        menu.closeCurrentTool()
      }
      0 -> layer?.let {
        // Flips the flag, e.g. false to true, then saves the step.
        it.setInverted(!it.isInverted())
        saveLocalState()
      }
      1 -> layer?.let {
        layerListSettings.bringToFront(it)
        saveLocalState()
      }
      3 -> undoLocalState()
      4 -> redoLocalState()
    }
  }
}
