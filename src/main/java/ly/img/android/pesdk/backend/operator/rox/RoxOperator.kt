/*
 * Keeps one RoxOperation instance per class and links those instances into a preview chain and an
 * export chain, each built from an ordered class list. Operations are created by reflection, bound
 * to the shared state handler, registered as its listeners, and report changes here, which go on
 * to the RenderCallback. Rendering starts at a stored chain head, and release frees each
 * operation's GL context on the GL thread.
 */
package ly.img.android.pesdk.backend.operator.rox

import java.util.LinkedHashMap

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

class RoxOperator(val stateHandler: StateHandler,
    val isHeadlessRenderer: Boolean) : GlObject(),
    RoxOperation.OperationCallback {

  private var callback: RenderCallback? = null

  /**
   * Insertion-ordered; one instance can sit in both chains at different positions.
   */
  private val operationsByClass = LinkedHashMap<Class<out RoxOperation>, RoxOperation>()
  /**
   * The first operation appended to each chain, its head.
   */
  private var firstOperation: RoxOperation? = null
  private var firstExportOperation: RoxOperation? = null

  override fun onOperationChanged(operation: RoxOperation) {
    callback?.onOperatorChanged()
  }

  fun setCallback(callback: RenderCallback?) {
    this.callback = callback
  }

  private fun appendOperation(operation: RoxOperation,
      isForExport: Boolean) {
    // For classes A, B, C: A becomes the stored value; B is linked after last() of A and
    // head is reset to A, so the stored value stays A; C then goes after B.
    var head = operation
    if (isForExport) {
      firstExportOperation?.run {
        lastAtExport().nextExportOperation = head
        head = this
      }
      firstExportOperation = head
    } else {
      firstOperation?.run {
        last().nextOperation = head
        head = this
      }
      firstOperation = head
    }
  }

  private fun getOrCreateOperation(
      operationClass: Class<out RoxOperation>): RoxOperation {
    var operation = operationsByClass[operationClass]
    if (operation == null) {
      // Needs a public no-argument constructor in the subclass; creation errors propagate to the
      // caller.
      operation = operationClass.newInstance()
      operation.apply {
        bindStateHandler(this@RoxOperator.stateHandler)
        setCallback(this@RoxOperator)
        isHeadlessRendered = isHeadlessRenderer
      }
      stateHandler.registerListener(operation)
      operationsByClass[operationClass] = operation
    }
    return operation!!
  }

  private fun setOperationChain(operations: Array<out Class<out RoxOperation>>,
      isForExport: Boolean) {
    if (isForExport) {
      // Only the stored head is reset; the class list then rebuilds the chain in the given order.
      firstExportOperation = null
    } else {
      firstOperation = null
    }
    operations.forEach {
      val operation = getOrCreateOperation(it)
      appendOperation(operation, isForExport)
    }
  }

  /**
   * Set Operations to render the editors preview.
   */
  fun setOperations(vararg operations: Class<out RoxOperation>) =
      setOperationChain(operations, false)

  /**
   * Set Operations to render the export, with an other Operation chain as [setOperations].
   * It also can have a different order.
   */
  fun setExportOperations(vararg operations: Class<out RoxOperation>) =
      setOperationChain(operations, true)

  override fun onRebound() {
    super.onRebound()
    operationsByClass.entries.forEach { stateHandler.registerListener(it.value) }
  }

  private fun releaseAllGlContexts(operator: RoxOperator) {
    operator.operationsByClass.values.forEach {
      it.releaseGlContext()
    }
  }

  override fun onRelease() {
    // Contexts are released directly on a GlThread, otherwise posted to it, so posted releases can
    // run after the listener removal below.
    if (Thread.currentThread() is GlThread) {
      operationsByClass.values.forEach { it.releaseGlContext() }
    } else {
      ThreadUtils.getGlThread()?.post { releaseAllGlContexts(this) }
    }
    operationsByClass.values.forEach {
      it.onOperatorReleased()
      stateHandler.unregisterListener(it)
    }
  }

  /**
   * previewRendering true starts at the preview chain head and false at the export head; with no
   * head set it throws.
   */
  fun render(previewRendering: Boolean) {
    (if (previewRendering) firstOperation else firstExportOperation)
        ?.render(previewRendering)
        ?: throw RuntimeException("Operator can't render, because it has no Operations")
  }

  /**
   * This is called if an operation within it's Operator change the result of the render operation.
   */
  interface RenderCallback {
    fun onOperatorChanged()
  }
}
