/* Loads classes by name. */
package ly.img.android.pesdk.utils

object ClassLoadUtils {
  /** The classes of [names] that exist and are of [type], in the given order. */
  @JvmStatic
  fun <T> loadClasses(names: Array<String>, type: Class<T>): Array<Class<out T>> =
    names.mapNotNull {
      try {
        Class.forName(it).takeIf { type.isAssignableFrom(it) }?.asSubclass(type)
      } catch (e: ClassNotFoundException) {
        null
      }
    }.toTypedArray()
}
