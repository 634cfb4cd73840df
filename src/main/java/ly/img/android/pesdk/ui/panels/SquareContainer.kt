/*
 * Measures the container with one shared spec for width and height.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer
import kotlin.math.max

class SquareContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImgLyUIRelativeContainer(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // max compares whole packed specs, mode bits included; AT_MOST sets the sign bit, so
        // EXACTLY or UNSPECIFIED wins over it whatever the sizes.
        val maxSpec = max(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(maxSpec, maxSpec)
    }
}
