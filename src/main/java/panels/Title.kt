package panels

import asset.Asset

/** The title registered for the tool panel with the same id. */
class Title(id: String) : Asset(id) {
  override fun getAssetClass() = Title::class.java
}
