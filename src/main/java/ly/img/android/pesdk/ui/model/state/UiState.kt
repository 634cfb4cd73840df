/*
 * Tracks the current menu panel by storing only its id, and looks up the matching title on each
 * read. The panel and title registries live in the companion object, so every instance shares
 * them.
 */
package ly.img.android.pesdk.ui.model.state

import assets.AssetList
import panels.Panel
import panels.Title

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class UiState : ImglyState() {

    fun setMenuState(menuState : UiStateMenu) {
        menuStateId = menuState.currentToolId
    }

    /**
     * Looked up on every read, so a title registered after setMenuState is still found. It is null
     * while no menu state has been set.
     */
    val title: Title? get() = menuStateId?.let { mId -> titleRegistry.findById(mId) }


    private var menuStateId: String? = null

    companion object {
        /**
         * Used to register all Panels that are accessible in PESDK
         */
        private var panelRegistry = AssetList(Panel::class.java)

        /**
         * Used to register all titles that are accessible in PESDK
         */
        private var titleRegistry = AssetList(Title::class.java)



        @JvmStatic
        fun registerPanel(panel: Panel) = panelRegistry.register(panel)

        @JvmStatic
        fun registerTitle(title: Title) = titleRegistry.register(title)

        fun findPanel(id : String) = panelRegistry.findById(id)
    }
}
