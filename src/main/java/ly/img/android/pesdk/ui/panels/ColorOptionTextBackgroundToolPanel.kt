/*
 * Colour option panel for the text background colour. It offers the config's background colour
 * list and reads the current text layer's background colour, or 0 when there is none.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The ColorOption tool panel.<br></br>
 * To handle the background color picking of TextLayers.
 */
open class ColorOptionTextBackgroundToolPanel(stateHandler: StateHandler) : AbstractTextColorOptionToolPanel(stateHandler) {
    override fun getColorList() = textConfig.textBackgroundColorList
    override fun getColor() = currentTextLayerSettings?.getAttributes()?.backgroundColor ?: 0
    override fun setColor(newColor: Int) {
        // Always stores the colour in the text UI state, even with no layer. With a layer, it also
        // sets the layer's attribute and then notifies the layer that its text attributes changed.
        uiStateText.setBackgroundColor(newColor)
        currentTextLayerSettings?.also { layer ->
            layer.getAttributes()?.setBackgroundColor(newColor)
            layer.notifyTextAttributesChanged()
        }
    }

    companion object {
        /**
         * The id of this tool
         */
        const val TOOL_ID = "imgly_tool_text_background_color"
    }
}
