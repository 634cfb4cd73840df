package panels

import asset.Asset

/** A tool panel of the editor as registered under its tool id. */
class Panel(id: String) : Asset(id) {
  override fun getAssetClass() = Panel::class.java
}
