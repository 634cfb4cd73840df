/*
 * Defines the base for one step of a GL render pipeline: each operation is linked into a preview
 * chain and, separately, an export chain through next and previous references. A render enters at
 * the end of a chain and pulls its input by asking the previous operation to render, so requests
 * travel backward and results come forward. Before its first render an operation initializes its
 * SetupInit blocks and then calls setup(); onRelease raises that need again. Fast preview results
 * can be kept in cache and reused while nothing upstream is dirty.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log

import app.AppContext

import java.util.ArrayList

import jx.Texture

import ly.img.android.opengl.canvas.GlObject

import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

import kotlin.math.roundToInt
import kotlin.reflect.KProperty

import oy.StateHandlerAware

import rendering.Answer
import rendering.OperationCache
import ry.RenderRequest
import rendering.RenderResult
import ry.Request
import rendering.RequestSource

abstract class RoxOperation protected constructor() : GlObject(),
    StateHandlerAware {

  protected val uiDensity = AppContext.getAppResources().displayMetrics.density

  override lateinit var stateHandler: StateHandler

  /**
   * Specify if there are changes inside this operation so this operation need to reprocess this
   * with last recive request or specify if there are changes inside the export.
   */
  protected var isDirty = true

  /**
   * Specify if this operation need a GLSetup. If all necessarily values are set correctly this
   * can be reseted anytime.
   */
  protected var needSetup = true
    private set

  /**
   * Holds the last stored fast preview result, and cachedRequest holds the request it answered;
   * isDirtyFor compares against both to decide on reuse.
   */
  protected var cache: OperationCache = OperationCache.obtain()
  protected var cachedRequest: RenderRequest = RenderRequest.obtain()
  private var canCacheFlag = true
  /**
   * The elvis binds tighter than &&, so this is true only when the own flag is set and every
   * previous operation reports canCache; the check recurses to the chain start, where the first
   * operation, having no previous one, answers with its own flag.
   */
  protected var canCache: Boolean
    get() = canCacheFlag && prevOperation?.canCache ?: true
    set(canCache) {canCacheFlag = canCache}

  var isHeadlessRendered = false

  /**
   * Call this, if the content of this operation has changed or you want the next incoming
   * Request force this Operation to process it own.
   */
  open fun flagAsDirty() {
    // Raised before notifying the owner, so any reaction to the callback already finds isDirty
    // set.
    isDirty = true
    callback?.onOperationChanged(this)
  }

  private val sourceTextureId: Int = -1

  override fun onRelease() {
    needSetup = true
    isDirty = true
  }

  /**
   * Called when the operator that owns this operation is released.
   */
  open fun onOperatorReleased() = Unit

  /**
   * Calculation of necessary memory for this operation based on the needed memory of the
   * previous operations and itself.
   */
  protected val necessaryMemory: Float
    get() {
      // Keeps the largest factor along the back links, not the sum: factors 0.2, 0.5 and 0.3 give
      // 0.5.
      var need = 0f
      var operation: RoxOperation? = this
      while (operation != null) {
        need = Math.max(need, operation.estimatedMemoryConsumptionFactor)
        operation = operation.prevOperation
      }
      return need
    }

  /**
   * Describe the amount of required memory of the operation if it renders operates. Describe the
   * amount as float between 0..1 and don't depends on an absolute memory value.
   */
  protected abstract val estimatedMemoryConsumptionFactor: Float

  var nextOperation: RoxOperation? = null
    set(value) {
      // Also sets the back link on the new successor, which requestSourceAnswer follows; the
      // export setter below does the same for the separate export links.
      value?.prevOperation = this
      field = value
    }
  private var prevOperation: RoxOperation? = null

  var nextExportOperation: RoxOperation? = null
    set(value) {
      value?.prevExportOperation = this
      field = value
    }
  private var prevExportOperation: RoxOperation? = null

  protected fun hasPrevOperation(isExport: Boolean): Boolean {
    // isExport picks the back link: preview requests use prevOperation and export requests use
    // prevExportOperation, matching requestSourceAnswer.
    return ((!isExport) && prevOperation != null) || (isExport && prevExportOperation != null)
  }

  /**
   * True unless the cached result can be reused for this request and no previous
   * operation is dirty for it.
   */
  protected open fun isDirtyFor(requested: Request): Boolean {
    // Reuse needs all of: caching allowed, no own change, a fast preview request, a cache not
    // marked for update, a request equal to the cached one, and no previous operation dirty for
    // it; that last check recurses up the chain. Any request that is not a fast preview is
    // therefore always dirty.
    return !(canCache
        && !isDirty
        && requested.isFastPreviewRequest
        && !cache.needsUpdate
        && cachedRequest == requested
        && prevOperation?.isDirtyFor(requested) != true)
  }

  /**
   * Renders the result for the request. Runs the setup first if needed and reuses the
   * cached result when this operation is not dirty for the request.
   */
  protected open fun render(requested: Request): RenderResult {
    // Cleared before the blocks run, so setup happens once until onRelease raises the flag;
    // SetupInit values are readable only after this block.
    if (needSetup) {
      needSetup = false
      // call initialize on all setup blocks
      for (setupBlock in setupBlocks) setupBlock.initialize()
      // call setup for all inheriting classes
      setup()
    }

    val result = OperationCache.obtain()

    if (isDirtyFor(requested)) {
      // Cleared before doOperation, so a flagAsDirty raised during the operation stays set for the
      // next render.
      isDirty = false
      doOperation(requested, result)

      if (canCache && requested.isFastPreviewRequest) {
        cache.set(result)
        cachedRequest.set(requested)
      }
    } else {
      // The cached result reaches the caller through the fresh object obtained above, never as the
      // cache object itself.
      result.set(cache)
    }

    return result
  }

  /**
   * Get the previous Operation of the given Request.
   */
  protected open fun requestSourceAnswer(requestSource: RequestSource): Answer {
    val request = requestSource.toRequest()
    val operation = if (request.isFastPreviewRequest)
      prevOperation
    else
      prevExportOperation

    var answer: Answer? = operation?.render(request)?.toAnswer()
    if (answer == null) {
      Log.e(
          "Error", "Missing previous operation for \"" + this.javaClass.simpleName
          + "\", please specify a start operation e.g. a loader or a content generator")
      answer = prevOperation!!.render(request).toAnswer()
    }

    return answer!!
  }

  open fun requestSourceAsBitmap(requestSource: RequestSource): Bitmap {
    val answer = requestSourceAnswer(requestSource)
    val bitmap = answer.asBitmap()
    answer.recycle()
    return bitmap
  }

  open fun requestSourceAsTextureIfDone(requestSource: RequestSource): Texture? {
    val answer = requestSourceAnswer(requestSource)

    // Gives null while the answer is incomplete; the OrNull variant below also accepts incomplete
    // answers and returns null only for state None.
    val texture = if (answer.isComplete) answer.asTexture() else null
    answer.recycle()
    return texture
  }

  open fun requestSourceAsTextureOrNull(requestSource: RequestSource): Texture? {
    val answer = requestSourceAnswer(requestSource)

    val texture = if (answer.state() != Answer.State.None) answer.asTexture() else null
    answer.recycle()

    return texture
  }

  open fun requestSourceAsTexture(requestSource: RequestSource): Texture {
    val answer = requestSourceAnswer(requestSource)
    val texture = answer.asTexture()
    answer.recycle()
    return texture
  }

  fun sourceTextureAsRequested(dependOn: Request): Texture {
    val requestSource = RenderRequest.obtainFrom(dependOn)
    val texture = requestSourceAsTexture(requestSource)
    requestSource.recycle()
    return texture
  }

  protected fun sourceTextureAsRequestedOrNull(dependOn: Request): Texture? {
    // Passes the inverted preview flag as isExport so it checks the same back link that
    // requestSourceAnswer will follow; with none it returns null instead of reaching that lookup.
    if (hasPrevOperation(!dependOn.isFastPreviewRequest)) {
      val requestSource = RenderRequest.obtainFrom(dependOn)
      val texture = requestSourceAsTextureOrNull(requestSource)
      requestSource.recycle()
      return texture
    } else {
      return null
    }
  }

  /**
   * Overwrite this with calls to all subsequent render passes.
   */
  protected abstract fun setup()

  /**
   * Overwrite this with the render process.
   */
  protected abstract fun doOperation(requested: Request, result: RenderResult)

  interface OperationCallback {
    fun onOperationChanged(operation: RoxOperation)
  }

  override fun toString() = "RoxOperation{id=" + this.javaClass.getName() + "}"

  object Uninitialized

  /**
   * Creates a source request from [dependOn], lets [block] adjust it and
   * returns the texture requested with it.
   */
  fun requestSourceAsTexture(dependOn: Request,
      block: RequestSource.() -> Unit): Texture {
    // block adjusts the pooled copy, so dependOn itself is left unchanged.
    val copy = RenderRequest.obtainFrom(dependOn)
    block(copy)
    val result = requestSourceAsTexture(copy)
    copy.recycle()
    return result
  }

  private var callback: OperationCallback? = null

  fun setCallback(callback: OperationCallback) {
    this.callback = callback
  }

  fun render(previewRendering: Boolean) {
    // With previewRendering true a non-final operation forwards to the end of the preview chain
    // from last(), otherwise to the end of the export chain. That end operation has no successor
    // in the checked chain, so it takes the else branch, builds a request whose
    // isFastPreviewRequest equals previewRendering, renders it and recycles both objects.
    if (if (previewRendering) nextOperation != null else nextExportOperation != null) {
      if (previewRendering) {
        last().render(true)
      } else {
        lastAtExport().render(false)
      }
    } else {
      val request = RenderRequest.obtain().apply { isFastPreviewRequest = previewRendering }
      // A preview frame shows what the stage can show of the image, at the stage's size.
      if (request.isFastPreviewRequest) stateHandler.getStateModel(EditorShowState::class.java).let { show ->
        show.realStageRect.also { request.setRegion(it) }.recycle()
        show.stageRect.let { request.width = it.width().roundToInt(); request.height = it.height().roundToInt() }
      }
      render(request).recycle()
      request.recycle()
    }
  }

  /**
   * Each SetupInit adds itself here when constructed, in declaration order; render initializes
   * them all before setup().
   */
  private val setupBlocks: MutableList<SetupInit<*>> = ArrayList()

  protected inner class SetupInit<T : Any> constructor(
      private var initializer: () -> T) {
    private var _value: Any? = Uninitialized

    init {
      setupBlocks.add(this)
    }

    fun requireValue(): T {
      // Unchecked cast: before initialize runs, this hands back the Uninitialized marker typed as
      // T, so delegated properties must be read only from setup onward.
      return _value as T
    }

    /**
     * Delegate getter, returns the value created during setup.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return requireValue()
    }

    fun initialize() {
      _value = initializer()
    }

    override fun toString(): String {
      return requireValue().toString()
    }
  }

  fun last(): RoxOperation {
    // Follows nextOperation to the operation with no successor; an operation without one returns
    // itself.
    return let {
      var i = it
      while (i.nextOperation != null) {
        i = i.nextOperation!!
      }
      i
    }
  }

  fun lastAtExport(): RoxOperation {
    return let {
      var i = it
      while (i.nextExportOperation != null) {
        i = i.nextExportOperation!!
      }
      i
    }
  }
}
