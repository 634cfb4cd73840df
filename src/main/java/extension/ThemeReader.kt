package extension

import android.content.Context
import android.util.AttributeSet
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Themed attributes of one view, read through property delegates. Each delegate names its index in
 * the styleable and a default; [readAttributes] later fills in what the XML or style sets, so a
 * delegate reads the default until then. Values are kept by attribute id, where [putValue] and the
 * delegates' setters override them.
 */
class ThemeReader(private val styleable: IntArray) {

  private enum class Kind { BOOLEAN, FLOAT, DIMENSION, INT }

  private val kinds = HashMap<Int, Kind>()
  private val values = HashMap<Int, Any>()

  fun booleanAttr(default: Boolean, index: Int): ReadWriteProperty<Any?, Boolean> = attr(default, index, Kind.BOOLEAN)

  fun floatAttr(default: Float, index: Int): ReadWriteProperty<Any?, Float> = attr(default, index, Kind.FLOAT)

  /** A dimension in pixels. */
  fun dimensionAttr(default: Float, index: Int): ReadWriteProperty<Any?, Float> = attr(default, index, Kind.DIMENSION)

  /** An integer or a colour (a colour may be given as a colour resource). */
  fun intAttr(default: Int, index: Int): ReadWriteProperty<Any?, Int> = attr(default, index, Kind.INT)

  private fun <T : Any> attr(default: T, index: Int, kind: Kind): ReadWriteProperty<Any?, T> {
    kinds[index] = kind
    return object : ReadWriteProperty<Any?, T> {
      @Suppress("UNCHECKED_CAST")
      override fun getValue(thisRef: Any?, property: KProperty<*>): T = values[styleable[index]] as T? ?: default

      override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        values[styleable[index]] = value
      }
    }
  }

  fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
    val array = context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes)
    try {
      for ((index, kind) in kinds) {
        if (!array.hasValue(index)) continue
        values[styleable[index]] = when (kind) {
          Kind.BOOLEAN -> array.getBoolean(index, false)
          Kind.FLOAT -> array.getFloat(index, 0f)
          Kind.DIMENSION -> array.getDimension(index, 0f)
          Kind.INT -> array.getColor(index, 0)
        }
      }
    } finally {
      array.recycle()
    }
  }

  fun putValue(attr: Int, value: Any) {
    values[attr] = value
  }
}
