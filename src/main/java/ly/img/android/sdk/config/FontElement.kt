/*
 * A font of the text tool: the id of a bundled font, or a new id with the uri of its font file.
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
class FontElement {
  var identifier: String? = null
  var name: String? = null
  var fontURI: ConfigUri? = null
}
