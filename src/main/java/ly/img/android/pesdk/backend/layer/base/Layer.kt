/* A layer that a settings model makes for the layer list; it draws either directly or through a buffer. */
package ly.img.android.pesdk.backend.layer.base

abstract class Layer : GlLayer()
