/*
 * The transformation from image to stage coordinates (rotation and flip about the crop centre),
 * pooled. The inverse maps stage coordinates back into the image.
 */
package jy

import android.graphics.Matrix
import geometry.Recyclable
import geometry.RecyclerPool

class ImageTransformation private constructor() : Matrix(), Recyclable {

  fun obtainInverted(pool: RecyclerPool): ImageTransformation = obtain().also {
    invert(it)
    pool.attach(it)
  }

  override fun recycle() {
    reset()
    synchronized(pool) { pool.add(this) }
  }

  companion object {
    private val pool = ArrayList<ImageTransformation>()

    fun obtain(): ImageTransformation = synchronized(pool) { pool.removeLastOrNull() } ?: ImageTransformation()
  }
}
