/* A stored RenderResult; it needs an update while it holds no texture or an incomplete one. */
package rendering

class OperationCache : RenderResult() {
  val needsUpdate get() = texture == null || isIncomplete

  fun set(other: RenderResult) {
    texture = other.texture
    isIncomplete = other.isIncomplete
  }

  companion object {
    fun obtain() = OperationCache()
  }
}
