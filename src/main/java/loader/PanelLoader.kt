/*
 * Loads and initialises a tool panel class, so that a panel whose module is missing fails with
 * NoClassDefFoundError where the caller can catch it.
 */
package loader

import kotlin.reflect.KClass

object PanelLoader {
  fun load(panel: KClass<*>) {
    Class.forName(panel.java.name, true, panel.java.classLoader)
  }
}
