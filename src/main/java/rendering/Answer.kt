/* The answer of the previous operation to a request: its texture, or that texture read back. */
package rendering

import android.graphics.Bitmap
import jx.Texture

class Answer(private var texture: Texture?, private var state: State) {
  val isComplete get() = state == State.Complete

  fun state() = state

  fun asTexture(): Texture = texture!!

  fun asBitmap(): Bitmap = texture!!.readBitmap()

  fun recycle() {
    texture = null
    state = State.None
  }

  enum class State { None, Incomplete, Complete }
}
