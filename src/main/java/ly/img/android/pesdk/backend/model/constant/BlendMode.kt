package ly.img.android.pesdk.backend.model.constant

/** How an overlay image is mixed with the photo. */
enum class BlendMode { NORMAL, MULTIPLY, OVERLAY, SCREEN, LIGHTEN, DARKEN }
