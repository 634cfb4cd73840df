/*
 * The text design tool: a text field over the rows of UiConfigTextDesign.textDesignList. A row tap
 * adds a text design layer of that design with the typed text and the default colour, selects it,
 * closes the tool and opens the text design options.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import android.widget.EditText
import features.Feature
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ExistingItemHolder
import ly.img.android.pesdk.ui.widgets.HorizontalListView

open class TextDesignToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
  DataSourceListAdapter.OnItemClickListener<ExistingItemHolder> {

  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class.java]
  private val uiConfigTextDesign: UiConfigTextDesign = stateHandler[UiConfigTextDesign::class.java]
  private lateinit var textInput: EditText

  final override fun feature(): Feature = Feature.TEXT_DESIGN

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text_design

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    textInput = panelView.findViewById(R.id.textInput)!!
    panelView.findViewById<HorizontalListView>(R.id.textDesignList)!!.adapter = DataSourceListAdapter().apply {
      setData(uiConfigTextDesign.textDesignList)
      setOnItemClickListener(this@TextDesignToolPanel)
    }
  }

  override fun onItemClick(item: ExistingItemHolder) {
    val layer = TextDesignLayerSettings(TextDesign(item.id))
    layer.text = textInput.text.toString()
    layer.color = uiConfigTextDesign.getDefaultTextColor()
    layerListSettings.addLayer(layer)
    layerListSettings.selectLayer(layer)
    val menu = stateHandler[UiStateMenu::class.java]
    menu.closeCurrentTool()
    // The new layer is edited in the text design options, unless the tool was opened from them.
    if (menu.currentToolId != "imgly_tool_text_design_options") menu.openTool("imgly_tool_text_design_options")
  }
}
