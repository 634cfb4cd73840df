package ly.img.android.pesdk.utils

/** A lazy value that can be forgotten, so that the next read makes a new one. */
class ResettableLazy<T>(private val initializer: () -> T) {
  private var instance: T? = null
  private var created = false

  val value: T
    get() {
      if (!created) {
        instance = initializer()
        created = true
      }
      @Suppress("UNCHECKED_CAST")
      return instance as T
    }

  /** Hands a made value to [onReset], then forgets it. */
  fun reset(onReset: (T) -> Unit) {
    if (created) {
      @Suppress("UNCHECKED_CAST")
      onReset(instance as T)
      instance = null
      created = false
    }
  }
}
