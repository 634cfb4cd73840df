package ly.img.android.pesdk.backend.layer.base

/** A layer drawn on the canvas; the render chain gives it its drawing (written in the render issue). */
abstract class Layer
