/*
 * What one render step gave: its texture, and whether that texture is still incomplete (e.g.
 * source tiles not loaded yet), so that it has to be rendered again.
 */
package rendering

import jx.Texture

open class RenderResult {
  var texture: Texture? = null
  var isIncomplete = false

  fun toAnswer() = Answer(texture, when {
    texture == null -> Answer.State.None
    isIncomplete -> Answer.State.Incomplete
    else -> Answer.State.Complete
  })

  open fun recycle() {
    texture = null
    isIncomplete = false
  }
}
