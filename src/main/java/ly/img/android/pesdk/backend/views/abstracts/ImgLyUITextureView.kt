package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.graphics.SurfaceTexture
import android.provider.Settings
import android.util.AttributeSet
import android.view.TextureView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A TextureView drawn with GL on the editor's context, so it can sample the editor's shared
 * preview. It is registered with the editor's StateHandler while attached. The editor's RESUME
 * (TextureViewCalls) and a new or resized surface ask for a full frame through [onDrawRequested];
 * [requestRender] asks for the next frame. Requests are joined into one pending frame. There is no
 * EGL surface here: a frame runs the draw hook on the view's thread.
 */
abstract class ImgLyUITextureView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

  val stateHandler: StateHandler = if (isInEditMode) StateHandler(context) else StateHandler.fromContext(context)

  private val framePending = AtomicBoolean(false)
  private val redrawWanted = AtomicBoolean(false)

  private val frame = Runnable {
    redrawWanted.set(false)
    if (isGlViewBound) onDrawGl()
    framePending.set(false)
  }

  /** Whether frames are drawn: by default only while the view is in a window. */
  open val isGlViewBound: Boolean
    get() = isAttachedToWindow

  /** Whether animations run: the view is in a window and the system's animator scale is not 0. */
  val isAnimationEnabledBound: Boolean
    get() = isAttachedToWindow &&
      Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f

  init {
    surfaceTextureListener = this
  }

  /** A full frame is asked for (new surface or GL context); true to draw it. */
  open fun onDrawRequested(): Boolean = true

  /** Draws one frame on the GL context; by default [onDrawFrame]. */
  open fun onDrawGl() = onDrawFrame()

  open fun onDrawFrame() {}

  fun requestRender() {
    redrawWanted.set(true)
    if (framePending.compareAndSet(false, true)) post(frame)
  }

  fun redraw() = requestRender()

  /** True when a frame was asked for while the current one was drawing. */
  fun needsRedraw(): Boolean = redrawWanted.get()

  fun onEditorResume() = requestFullFrame()

  private fun requestFullFrame() {
    if (onDrawRequested()) requestRender()
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    stateHandler.register(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler.unregister(this)
  }

  override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = requestFullFrame()

  override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) = requestFullFrame()

  override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

  override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

  /** A GL object made on first use, on the thread that draws. */
  open class GlLazy<T>(initializer: () -> T) : Lazy<T> by lazy(initializer)

  class Holder<T>(initializer: () -> T) : GlLazy<T>(initializer)
}
