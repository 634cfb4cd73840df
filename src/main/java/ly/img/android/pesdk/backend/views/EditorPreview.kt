/*
 * Shows the editor preview and passes its viewport and zoom commands on to showState. Each size
 * change records the view's on-screen position and new size as the viewport.
 */
package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

/**
 * Internal class! Do not use it
 *
 * @suppress
 */
class EditorPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GlGround(context, attrs) {
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Uses screen coordinates, not the position within the parent.
        val location = intArrayOf(0, 0)
        getLocationOnScreen(location)

        showState.setViewport(location[0], location[1], w, h)
        // Called after setViewport, so observers see the updated viewport.
        showState.notifyChanged()
    }

    /**
     * Scale to the original resolution of the content.
     */
    fun scaleToOriginalResolution() {
        showState.scaleToOriginalResolution()
    }

    fun scaleToFit() {
        showState.scaleToFit()
    }

    fun resetTransformation() {
        showState.resetTransformation()
    }
}
