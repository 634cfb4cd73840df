/*
 * Something drawn over the image by the layer-combine step. A layer relative to the crop sits on
 * the cropped image's edges (a frame, say), so it is left out while the crop is being edited.
 */
package ly.img.android.pesdk.backend.layer.base

abstract class GlLayer {
  open fun isRelativeToCrop() = false
}
