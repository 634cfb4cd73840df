/*
 * Colour option panel for the text foreground colour, using the config's foreground colour list;
 * getColor returns 0 without a current text layer.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The ColorOption tool panel.<br></br>
 * To handle the foreground color picking of TextLayers.
 */
open class ColorOptionTextForegroundToolPanel(stateHandler: StateHandler) : AbstractTextColorOptionToolPanel(stateHandler) {
    override fun getColorList() = textConfig.textColorList
    override fun getColor() = currentTextLayerSettings?.getAttributes()?.foregroundColor ?: 0
    override fun setColor(newColor: Int) {
        uiStateText.setForegroundColor(newColor)
        currentTextLayerSettings?.also { layer ->
            layer.getAttributes()?.setForegroundColor(newColor)
            // The notify call comes after the attribute is set, so the layer already holds the new
            // foreground colour when the change is announced.
            layer.notifyTextAttributesChanged()
        }
    }

    companion object
}
