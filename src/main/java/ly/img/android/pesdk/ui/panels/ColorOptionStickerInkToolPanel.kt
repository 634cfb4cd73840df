/*
 * Colour option panel for the colorize colour of the current sprite layer. getColor returns 0 when
 * no layer is selected, and setColor then does nothing.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The ColorOption tool panel.<br></br>
 * To handle the color picking of images.
 */
open class ColorOptionStickerInkToolPanel(stateHandler: StateHandler) : AbstractSpriteColorOptionToolPanel(stateHandler){

    override fun getColor() = currentSpriteLayerSettings?.colorizeColor ?: 0
    override fun setColor(newColor: Int) { currentSpriteLayerSettings?.applyColorizeColor(newColor) }

    companion object
}
