/*
 * Stand-in for the OpenGL shape modes (renderer: there is no GPU here): which coordinates a
 * GlRect's vertices stand for.
 */
package ly.img.android.opengl.canvas

enum class ShapeMode {
  IMAGE_VERTICES, TEXTURE_COORD, DEFAULT
}
