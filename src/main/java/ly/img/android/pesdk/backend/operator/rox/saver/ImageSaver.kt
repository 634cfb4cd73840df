/*
 * The last step of an image export. It asks the chain for the crop area at its own size, and once
 * that answer is complete it writes the pixels to the export's output Uri in the chosen format
 * through Android's Bitmap encoder, then announces ImageSaver.DONE, which finishes the export
 * (EditorSaveStateCalls). When it fails, it finishes the export without an output uri.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.util.Log
import geometry.PooledRectF
import ly.OutputFormat
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import rendering.RenderResult
import ry.RenderRequest
import ry.Request
import kotlin.math.roundToInt

class ImageSaver : RoxOperation() {
  override val estimatedMemoryConsumptionFactor = 1f

  private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
  private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

  override fun setup() {
    saveState.saver = this
  }

  override fun doOperation(requested: Request, result: RenderResult) = try {
    val request = RenderRequest.obtainFrom(requested)
    val cropRect = transformSettings.getCropRect(PooledRectF.obtain())
    request.setRegion(cropRect)
    request.width = cropRect.width().roundToInt()
    request.height = cropRect.height().roundToInt()
    cropRect.recycle()

    val answer = requestSourceAnswer(request)
    request.recycle()
    if (answer.isComplete) {
      val bitmap = answer.asBitmap()
      val format = if (saveState.resolveFormat() == OutputFormat.IMAGE_PNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
      stateHandler.context!!.contentResolver.openOutputStream(saveState.outputUri!!)!!.use {
        bitmap.compress(format, 90, it)
      }
      stateHandler.dispatch("ImageSaver.DONE")
    }
    answer.recycle()
  } catch (e: Exception) {
    // A crop that cannot be rendered, read back or written (a broken source has none) fails the
    // export: it ends as every export does, without an output uri.
    Log.e("ImageSaver", "Export failed", e)
    saveState.outputUri = null
    saveState.finishExport()
  }
}
