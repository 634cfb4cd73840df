/*
 * Base of the render steps whose result is one GL texture. glSetup runs before each render until
 * it reports that the GL setup is complete (again after a release); the texture of
 * doOperation(Request) goes into the result, marked incomplete when the step called
 * flagAsIncomplete, so that the cache does not keep it.
 */
package ly.img.android.pesdk.backend.operator.rox

import jx.Texture
import rendering.RenderResult
import ry.Request
import kotlin.reflect.KProperty

abstract class RoxGlOperation : RoxOperation() {
  private var glSetupDone = false
  private var isIncomplete = false

  protected abstract fun doOperation(requested: Request): Texture

  /** Returns true when the GL setup is complete; false asks for it again on the next render. */
  protected open fun glSetup(): Boolean = true

  final override fun setup() = Unit

  final override fun doOperation(requested: Request, result: RenderResult) {
    if (!glSetupDone) glSetupDone = glSetup()
    isIncomplete = false
    result.texture = doOperation(requested)
    result.isIncomplete = isIncomplete
  }

  protected fun flagAsIncomplete() {
    isIncomplete = true
  }

  override fun onRelease() {
    super.onRelease()
    glSetupDone = false
  }

  /** A value created on first use, which is inside a render, once the state handler is bound. */
  open class SetupBlock<T>(initializer: () -> T) {
    private val value by lazy(initializer)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value
  }

  object GlSetup {
    class SetupInit<T>(initializer: () -> T) : SetupBlock<T>(initializer)
  }

  object GlOperationObjects {
    class ThisOperation<T>(initializer: () -> T) : SetupBlock<T>(initializer)
  }
}
