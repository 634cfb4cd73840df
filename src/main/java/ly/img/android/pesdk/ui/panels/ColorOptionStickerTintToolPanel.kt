/*
 * Colour option panel for the solid colour of the current sprite layer. getColor falls back to 0
 * without a layer, and setColor is then ignored.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The ColorOption tool panel.<br></br>
 * To handle the color picking of images.
 */
open class ColorOptionStickerTintToolPanel(stateHandler: StateHandler) : AbstractSpriteColorOptionToolPanel(stateHandler) {
    override fun getColor() = currentSpriteLayerSettings?.solidColor ?: 0
    override fun setColor(newColor: Int) { currentSpriteLayerSettings?.solidColor = newColor }

    companion object
}
