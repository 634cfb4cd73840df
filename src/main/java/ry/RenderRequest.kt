/*
 * A pooled, changeable Request; obtainFrom copies another request. Two requests are equal when
 * they ask for the same region, size, zoom and kind of frame.
 */
package ry

import android.graphics.RectF
import geometry.PooledRectF
import jy.ImageTransformation
import rendering.RequestSource

/**
 * Made only through obtain, which reuses pooled instances; after recycle returns one to the pool,
 * the caller must drop it.
 */
class RenderRequest private constructor() : Request, RequestSource {
  override var isFastPreviewRequest = false
  /**
   * Both follow isFastPreviewRequest, so exactly one of isPreviewMode and isFinal is true.
   */
  override val isPreviewMode get() = isFastPreviewRequest
  override val isFinal get() = !isFastPreviewRequest
  override var width = 0
  override var height = 0
  /**
   * Kept for the request's life: set and setRegion copy into it, and recycle empties it.
   */
  override val region: PooledRectF = PooledRectF.obtain()
  override var zoom = 1
    private set
  var transformation: ImageTransformation? = null
    private set

  fun setRegion(rect: RectF): RenderRequest {
    region.set(rect)
    return this
  }

  fun setZoom(zoom: Int): RenderRequest {
    this.zoom = zoom
    return this
  }

  fun setTransformation(transformation: ImageTransformation) {
    this.transformation = transformation
  }

  /**
   * transformation survives only when from is itself a RenderRequest; otherwise it becomes null.
   */
  fun set(from: Request) {
    isFastPreviewRequest = from.isFastPreviewRequest
    width = from.width
    height = from.height
    region.set(from.region)
    zoom = from.zoom
    transformation = (from as? RenderRequest)?.transformation
  }

  override fun toRequest(): Request = this

  fun recycle() {
    isFastPreviewRequest = false
    width = 0
    height = 0
    region.setEmpty()
    zoom = 1
    transformation = null
    synchronized(pool) { pool.add(this) }
  }

  /**
   * Any Request can match; transformation is left out of the comparison.
   */
  override fun equals(other: Any?) = other is Request && other.isFastPreviewRequest == isFastPreviewRequest &&
      other.width == width && other.height == height && other.zoom == zoom && other.region == region

  /**
   * Mixes region, width and height only: region hash 7, width 100 and height 50 give
   * (7*31+100)*31+50 = 9877.
   */
  override fun hashCode() = (region.hashCode() * 31 + width) * 31 + height

  companion object {
    private val pool = ArrayList<RenderRequest>()

    /**
     * Reuses the last pooled instance, else builds one.
     */
    fun obtain(): RenderRequest = synchronized(pool) { pool.removeLastOrNull() } ?: RenderRequest()

    fun obtainFrom(from: Request) = obtain().also { it.set(from) }
  }
}
