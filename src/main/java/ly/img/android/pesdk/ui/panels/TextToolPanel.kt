/*
 * The text tool: a text field. Its done action adds a text layer with the text, in the font,
 * colours and alignment last picked (UiStateText) or else UiConfigText's defaults, and selects it;
 * when a text layer is selected (the text options open this tool to edit it), the field starts
 * with its text and done changes that text instead. An empty text adds nothing. Either way the
 * tool closes, and a new text opens the text options.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import assets.FontFileSource
import assets.TextAttributes
import features.Feature
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText

open class TextToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class.java]
  private val uiConfigText: UiConfigText = stateHandler[UiConfigText::class.java]
  private val uiStateText: UiStateText = stateHandler[UiStateText::class.java]

  /** The text layer being edited, or null when done adds a new one. */
  private var textLayerSettings: TextLayerSettings? = null
  private lateinit var textInput: EditText

  final override fun feature(): Feature = Feature.TEXT

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    textLayerSettings = layerListSettings.getSelectedLayer() as? TextLayerSettings
    // While its text is typed, the canvas leaves the layer out.
    textLayerSettings?.setInEditMode(true)
    textInput = panelView.findViewById(R.id.textInput)!!
    textInput.setText(textLayerSettings?.getAttributes()?.getText())
    textInput.setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_DONE) finishText()
      actionId == EditorInfo.IME_ACTION_DONE
    }
    textInput.requestFocus()
  }

  protected open fun finishText() {
    val text = textInput.text.toString()
    val textLayer = textLayerSettings
    if (textLayer != null) {
      textLayer.getAttributes()?.setText(text)
      textLayer.notifyTextChanged()
    } else if (text.isNotEmpty()) {
      val fontId = uiStateText.getFontId() ?: uiConfigText.getDefaultFontId()
      val attributes = TextAttributes(
        text,
        uiStateText.getAlignment() ?: uiConfigText.getDefaultTextAlignment(),
        stateHandler[AssetConfig::class.java].findAsset(FontFileSource::class.java, fontId),
        uiStateText.getForegroundColor() ?: uiConfigText.resolveTextColor(),
        uiStateText.getBackgroundColor() ?: uiConfigText.resolveTextBackgroundColor()
      )
      val layer = TextLayerSettings(attributes)
      layerListSettings.addLayer(layer)
      layerListSettings.selectLayer(layer)
    }
    val menu = stateHandler[UiStateMenu::class.java]
    menu.closeCurrentTool()
    // A new text is edited in the text options, unless the tool was opened from them.
    if (textLayer == null && text.isNotEmpty() && menu.currentToolId != "imgly_tool_text_options") menu.openTool("imgly_tool_text_options")
  }

  override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
    textLayerSettings?.setInEditMode(false)
    return super.onBeforeDetach(panelView, revertChanges)
  }

  override fun onDetached() {
    textLayerSettings = null
  }
}
