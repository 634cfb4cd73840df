package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A panel that is shown when expanded and hidden when collapsed. */
class ExpandableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

  /** Collapses the panel. */
  fun collapse() {
    visibility = GONE
  }

  /** Expands the panel. */
  fun expand() {
    visibility = VISIBLE
  }
}
