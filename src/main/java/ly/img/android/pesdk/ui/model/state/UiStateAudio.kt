/*
 * Holds the audio panel's selected category index and category; changing the index dispatches a
 * change event.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.ui.panels.item.CategoryItem

class UiStateAudio: ImglyState() {

    var selectedCategoryIndex: Int = 0
        set(value) {
            field = value
            // Dispatched on every assignment, even when the value is unchanged.
            dispatchEvent("UiStateAudio..SELECTED_CATEGORY_CHANGED")
        }

    var category: CategoryItem? = null
}
