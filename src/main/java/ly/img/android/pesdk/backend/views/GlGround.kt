/*
 * The editor's on-screen GL surface. It owns the operator with the preview and the export chain
 * and renders on its own GL thread: preview requests are coalesced into one pending render, and
 * while an export runs each render request renders the export chain until the saver finishes it.
 * The editor events reach it through GroundStateCalls; pause stops rendering until resume.
 */
package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import java.util.concurrent.atomic.AtomicBoolean

open class GlGround(context: Context, attrs: AttributeSet?) : TextureView(context, attrs), RoxOperator.RenderCallback {
  val stateHandler: StateHandler = StateHandler.fromContext(context)
  protected val showState: EditorShowState = stateHandler.getStateModel(EditorShowState::class.java)
  private val saveState: EditorSaveState = stateHandler.getStateModel(EditorSaveState::class.java)
  private val glThread = GlThread().apply { start() }
  private val renderPending = AtomicBoolean(false)
  @Volatile
  private var isPaused = false

  private val operator: RoxOperator by lazy {
    RoxOperator(stateHandler, false).apply {
      val chain = saveState.operationClasses
      setOperations(*chain.copyOf(chain.size - 1).requireNoNulls())
      setExportOperations(*chain)
      setCallback(this@GlGround)
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    showState.ground = this
    stateHandler.registerListener(this)
  }

  override fun onDetachedFromWindow() {
    stateHandler.unregisterListener(this)
    showState.ground = null
    super.onDetachedFromWindow()
  }

  override fun onOperatorChanged() = requestPreviewRender()

  /** Renders the preview once on the GL thread; requests made before that render are merged. */
  open fun requestPreviewRender() {
    if (!isPaused && renderPending.compareAndSet(false, true)) {
      glThread.post {
        renderPending.set(false)
        if (!isPaused) operator.render(true).also { showState.dispatchEvent("EditorShowState.PREVIEW_RENDERED") }
      }
    }
  }

  /** Renders the export chain on the GL thread until the export is finished. */
  open fun requestRender() {
    glThread.post {
      while (saveState.isExporting) operator.render(false)
    }
  }

  open fun onPreviewReady() = requestPreviewRender()

  open fun onEditorPause() {
    isPaused = true
  }

  open fun onEditorResume() {
    isPaused = false
    requestPreviewRender()
  }

  open fun onStageOverlapChanged() = invalidate()

  open fun onTransformationChanged(state: EditorShowState) = invalidate()

  open fun onBackgroundColorChanged(settings: LayerListSettings) = requestPreviewRender()

  open fun onSourceInfoChanged(state: LoadState) {
    if (state.isSourceKnown) requestPreviewRender()
  }

  open fun onLayerListChanged() = invalidate()
}
