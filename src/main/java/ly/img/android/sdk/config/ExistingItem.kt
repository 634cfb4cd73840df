/*
 * Names an item the editor already holds, by its identifier.
 */
package ly.img.android.sdk.config

/**
 * @hide
 */
class ExistingItem {
  var identifier: String? = null
}
