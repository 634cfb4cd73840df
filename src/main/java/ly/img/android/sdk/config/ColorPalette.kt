/*
 * A named colour of a palette list.
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
class ColorPalette {
  var name: String? = null
  var color: Color? = null
}
