package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import jx.RenderContext
import jx.Texture
import ry.RenderRequest
import ry.Request

/** First step of a test chain: records what it is asked for and answers a texture of that size. */
class SourceOp : RoxGlOperation() {
  override val estimatedMemoryConsumptionFactor = 0.5f
  val requests = ArrayList<RenderRequest>()
  val answer = RenderContext()

  init {
    made.add(this)
  }

  override fun doOperation(requested: Request): Texture {
    requests.add(RenderRequest.obtainFrom(requested))
    answer.changeSize(requested.width, requested.height)
    return answer
  }

  companion object {
    val made = ArrayList<RoxOperation>()
  }
}

/** Last step of a test chain: asks for [region] at [width]×[height] and keeps the texture it gets. */
class EndOp : RoxGlOperation() {
  override val estimatedMemoryConsumptionFactor = 0.2f
  var runs = 0
  var result: Texture? = null

  init {
    SourceOp.made.add(this)
  }

  override fun doOperation(requested: Request): Texture {
    runs++
    val request = RenderRequest.obtainFrom(requested).setRegion(region)
    request.width = width
    request.height = height
    return requestSourceAsTexture(request).also { result = it; request.recycle() }
  }

  companion object {
    var region = RectF(0f, 0f, 400f, 300f)
    var width = 400
    var height = 300
  }
}
