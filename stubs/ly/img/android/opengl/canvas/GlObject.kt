/*
 * Stand-in for the OpenGL object base (renderer: there is no GPU here). It owns no GL handles;
 * releasing the context only runs the release hook, as a lost context would.
 */
package ly.img.android.opengl.canvas

import kotlin.reflect.KProperty

abstract class GlObject {

  open fun onRelease() = Unit

  open fun onRebound() = Unit

  fun releaseGlContext() {
    onRelease()
  }

  /** A value shared by everything on the GL context, created from [initializer] on first use. */
  class StateDelegate<T>(private val initializer: () -> T) {
    private var value: Any? = Unset

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      if (value === Unset) value = initializer()
      @Suppress("UNCHECKED_CAST")
      return value as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
      this.value = value
    }

    private object Unset
  }
}
