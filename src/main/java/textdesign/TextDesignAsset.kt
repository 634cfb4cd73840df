package textdesign

import asset.Asset

/** A text design that can be placed on the canvas, filed by its id. */
abstract class TextDesignAsset(id: String) : Asset(id) {
  override fun getAssetClass() = TextDesignAsset::class.java
}
