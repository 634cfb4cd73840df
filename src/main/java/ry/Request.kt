/*
 * What one render step is asked for: the region of the image, the output size in pixels, the zoom
 * (how many region units make one output pixel, as a power of two for mip levels) and whether it
 * is a fast preview frame or a final (export) frame.
 */
package ry

import geometry.PooledRectF

interface Request {
  val isFastPreviewRequest: Boolean
  val isPreviewMode: Boolean
  val isFinal: Boolean
  val width: Int
  val height: Int
  val region: PooledRectF
  val zoom: Int
}
