/*
 * A configured uri: a resource name (no "://") or any uri, resolved by FileMapper.parseUri.
 */
package ly.img.android.sdk.config

import android.net.Uri
import ly.img.android.serializer._3.type.FileMapper

/**
 * @hide
 */
class ConfigUri {
  var uri: Uri? = null

  fun parseRaw(value: String) {
    uri = FileMapper.parseUri(value)
  }
}
