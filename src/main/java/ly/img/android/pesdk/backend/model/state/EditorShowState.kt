package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import geometry.PooledRectF
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.views.GlGround
import kotlin.math.min

/** What the editor shows: the viewport of its preview on the screen. */
open class EditorShowState : ImglyState() {
  private val viewport = Rect()
  @Volatile
  private var stateFlags = 0

  /** The on-screen surface that renders the editor; null while none is shown (headless export). */
  @Volatile
  var ground: GlGround? = null

  /** Set while the shown content needs an alpha channel, so that an automatic export format is PNG. */
  var isPngOnly = false

  /** Where the image is shown, in view pixels. */
  val stageRect: RectF
    get() = synchronized(viewport) { RectF(viewport) }

  /** The preview's zoom in view pixels per image pixel; 0 fits the whole image into the viewport. */
  @Volatile
  private var zoom = 0f

  /** What the stage can show of the image, in image coordinates: the whole image, or its centre as zoomed. */
  val realStageRect: PooledRectF
    get() = getStateModel(LoadState::class.java).sourceSize.let { PooledRectF.obtain(0, 0, it.width, it.height) }.also {
      val zoom = zoom
      if (zoom > 0f) synchronized(viewport) { it.scale(min(it.width(), viewport.width() / zoom), min(it.height(), viewport.height() / zoom), null) }
    }

  /** The editor is ready once its preview has a size. */
  fun isReady(): Boolean = synchronized(viewport) { !viewport.isEmpty }

  fun setViewport(x: Int, y: Int, width: Int, height: Int) {
    val wasReady = isReady()
    synchronized(viewport) { viewport.set(x, y, x + width, y + height) }
    if (!wasReady && isReady()) dispatchEvent("EditorShowState.IS_READY")
  }

  /** Tells the listeners that what the editor shows has changed. */
  fun notifyChanged() = dispatchEvent("EditorShowState.TRANSFORMATION")

  /** Shows the image at its own resolution: one image pixel on one view pixel. */
  fun scaleToOriginalResolution() {
    zoom = 1f
    notifyChanged()
  }

  fun scaleToFit() {
    zoom = 0f
    notifyChanged()
  }

  fun resetTransformation() = scaleToFit()

  /** Flags of what the preview leaves out: 16 the crop, 32 the layers relative to the crop. */
  fun hasStateFlag(flag: Int) = stateFlags and flag != 0

  fun setStateFlag(flag: Int, enabled: Boolean) {
    stateFlags = if (enabled) stateFlags or flag else stateFlags and flag.inv()
    dispatchEvent("EditorShowState.PREVIEW_DIRTY")
  }

  /** Whether the preview is shown; a document loader shows it to wait for a frame and hides it again. */
  @Volatile
  var isPreviewVisible = false
    private set

  fun setPreviewVisible(visible: Boolean) {
    isPreviewVisible = visible
  }

  /** Asks the shown preview for a frame; "EditorShowState.PREVIEW_RENDERED" follows once it is drawn. */
  fun renderPreview() {
    ground?.requestPreviewRender()
  }

  /** A PNG source may be transparent: the preview shows a transparency grid behind it. */
  fun showsTransparencyGrid() = getStateModel(LoadState::class.java).imageSource?.imageFormat == ImageFileFormat.PNG

  companion object {
    /** The preview gestures the user may use, one bit each; bit 2 allows zooming. */
    @JvmStatic
    var allowedGestures = 2
  }
}
