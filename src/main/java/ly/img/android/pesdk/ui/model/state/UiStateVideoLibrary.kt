package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/** The video library's chosen category, kept while the panel is closed. */
class UiStateVideoLibrary : ImglyState() {
  var selectedCategory: Int = 0
}
