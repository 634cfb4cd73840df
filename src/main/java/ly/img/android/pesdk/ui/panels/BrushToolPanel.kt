package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The tool panel that the main menu offers under this name. */
open class BrushToolPanel(stateHandler: StateHandler) : PlainToolPanel(stateHandler)
