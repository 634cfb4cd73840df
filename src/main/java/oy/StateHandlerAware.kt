package oy

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** An object bound to the editor's StateHandler. */
interface StateHandlerAware {
  var stateHandler: StateHandler

  fun bindStateHandler(stateHandler: StateHandler) {
    this.stateHandler = stateHandler
  }
}
