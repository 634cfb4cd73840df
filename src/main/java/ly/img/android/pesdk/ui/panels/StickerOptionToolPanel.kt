/*
 * Runs the panel for editing the selected image sticker layer. It shows a filtered option list and
 * a quick-option list, and one slider that edits opacity, contrast, brightness or saturation.
 * onAttached sets up the views and adapters, then calls refresh. refresh reads the selected layer
 * again from LayerListSettings, rebuilds the option list from the sticker's config and hides the
 * slider. adjustmentMode decides what the slider edits: toggleAdjustmentMode sets it,
 * animateSeekBar moves the slider to that mode's range and value, and onSeekChanged writes values
 * back to the sticker. Edits go to stickerSettings and are recorded with saveLocalState, and
 * sub-tools open through UiStateMenu.
 */
package ly.img.android.pesdk.ui.panels

import adjustment.AdjustmentType
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import lists.OptionList
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.BackgroundRemovalItem
import ly.img.android.pesdk.ui.panels.item.ColorActionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ViewVisibilityListener
import resources.ResourceIds
import resources.ResourceLayouts
import assets.StickerConfig
import tristate.TriState
import uiresources.ListIds

/**
 * ly.img.android.pesdk.ui.panels.StickerOptionToolPanel
 *
 *
 *  Implementation of [ly.img.android.pesdk.ui.panels.AbstractToolPanel]. This panel show the option for a sticker.
 */
open class StickerOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), DataSourceListAdapter.OnItemClickListener<AbstractOptionItem>, SeekSlider.OnSeekBarChangeListener {
    /**
     * The sticker being edited. refresh looks it up again and onDetached clears it. While it is
     * null, every getter falls back to its default and every setter and action does nothing.
     */
    private var stickerSettings: ImageStickerLayerSettings? = null
    /**
     * This field and the other lateinit views and adapters are set only in onAttached. Calling
     * refresh, toggleAdjustmentMode or animateSeekBar before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listAdapter: DataSourceListAdapter
    private lateinit var optionList: OptionList<AbstractOptionItem>
    private lateinit var optionsListView: HorizontalListView
    /**
     * Read by OptionFilter as the answer for item 15, so it decides whether that item is listed.
     * refresh and toggleOptions keep it in step with the sticker's colorize state.
     */
    private var optionsEnabled: Boolean = false
    private val layerListSettings: LayerListSettings = stateHandler.getSettings(LayerListSettings::class.java)
    /**
     * The running slider animation, kept so the next animateSeekBar call can cancel it before
     * starting a new one.
     */
    private var currentAnimator: AnimatorSet? = null
    /**
     * Which value the slider edits. NONE hides the slider and makes onSeekChanged ignore input.
     */
    private var adjustmentMode: AdjustmentType = AdjustmentType.NONE
    private val uiConfigSticker: UiConfigSticker = stateHandler[UiConfigSticker::class.java]

    private lateinit var seekBar: SeekSlider
    private lateinit var quickOptionList: ArrayList<AbstractOptionItem>
    private lateinit var quickListAdapter: DataSourceListAdapter
    private lateinit var quickOptionListView: HorizontalListView

    private fun findStickerSettings(): ImageStickerLayerSettings? {
        // Gives null when no layer is selected or when the selected layer is not an image sticker.
        return layerListSettings.getSelectedLayer() as? ImageStickerLayerSettings
    }

    /**
     * Tapping the same mode twice turns it off and clears the list selection. For example, two
     * taps on item 10 go CONTRAST and then NONE. Passing NONE always ends in NONE with the
     * selection cleared.
     */
    private fun toggleAdjustmentMode(mode: AdjustmentType) {
        if (adjustmentMode == mode) {
            adjustmentMode = AdjustmentType.NONE
            listAdapter.setSelectedItem(null)

        } else {
            adjustmentMode = mode

        }

        // Runs in every case, so the slider always moves to the new mode's range and value or
        // hides.
        animateSeekBar()
    }

    /**
     * Returns the brightness correction value for the selected sticker, or [Float.POSITIVE_INFINITY] if no sticker is selected.
     *
     * @return float brightness correction value
     */
    open fun getBrightness(): Float {
        // Positive infinity marks "no sticker", because 0 is a valid correction value.
        return stickerSettings?.brightness ?: Float.POSITIVE_INFINITY
    }

    /**
     * Returns the contrast correction value for the selected sticker, or [Float.POSITIVE_INFINITY] if no sticker is selected.
     *
     * @return float contrast correction value
     */
    open fun getContrast(): Float {
        return stickerSettings?.contrast ?: Float.POSITIVE_INFINITY
    }


    /**
     * Returns the current [StickerConfig] of the selected sticker or null if there was no sticker selected.
     *
     * @return [StickerConfig] config of current selected sticker
     */
    open fun getStickerConfig(): StickerConfig? {
        return stickerSettings?.getStickerConfig()
    }

    /**
     * The colorize color of the sticker, or -1 when no sticker is selected.
     */
    open fun getColorizeColor(): Int {
        return stickerSettings?.colorizeColor ?: -1
    }

    /**
     * The menu state is used to select a new sticker from category.
     *
     * @return Current set menu state
     */
    protected open val menuState: UiStateMenu
        get() = stateHandler[UiStateMenu::class.java]


    /**
     * Returns the opacity of the selected sticker, or [Float.POSITIVE_INFINITY] if no sticker is selected.
     *
     * @return float opacity of the sticker
     */
    open fun getOpacity(): Float {
        return stickerSettings?.opacity ?: Float.POSITIVE_INFINITY
    }


    /**
     * Returns the saturation correction value for the selected sticker, or [Float.POSITIVE_INFINITY] if no sticker is selected.
     *
     * @return float saturation correction value
     */
    open fun getSaturation(): Float {
        return stickerSettings?.saturation ?: Float.POSITIVE_INFINITY
    }

    /**
     * The solid color of the sticker, or -1 when no sticker is selected.
     */
    open fun getSolidColor(): Int {
        return stickerSettings?.solidColor ?: -1
    }

    open fun toggleOptions() {
        // Flips the flag only when it disagrees with the colorize state: YES needs it on and NO
        // needs it off. Any other state, or no sticker, leaves it unchanged. notifyChanged then
        // lets the list re-run OptionFilter.
        if (stickerSettings?.getColorizeState() == TriState.YES && !optionsEnabled
                || stickerSettings?.getColorizeState() == TriState.NO && optionsEnabled) {
            optionsEnabled = !optionsEnabled
            optionList.notifyChanged()
        }
    }


    open fun refreshToggleItem() {
        // Syncs the checked state of item 15 with isBackgroundRemoved, treated as false when no
        // sticker is selected. Only the first match is updated.
        for (item in optionList) {
            // toggle option
            if (item.getId() == 15) {
                (item as? BackgroundRemovalItem)?.setChecked(
                        stickerSettings?.isBackgroundRemoved() ?: false)
                listAdapter.notifyItemChanged(item)

                break
            }
        }
    }

    /**
     * Resets all Values
     */
    open fun reset() {
        // refresh already hides the slider through toggleAdjustmentMode. The second animateSeekBar
        // call cancels that animation and starts its own.
        refresh()
        animateSeekBar()
    }

    open fun updateUndoRedoItems(historyState: HistoryState) {
        for (item in quickOptionList) {
            if (item is QuickOptionItem) {
                // 8 is redo, 9 is undo
                if (item.getId() == 8 || item.getId() == 9) {
                    // An item counts as selected when one step can be redone (id 8) or undone (id
                    // 9). Every QuickOptionItem is then redrawn, not only these two.
                    item.setSelected(item.getId() == 8 && historyState.canRedo(1) || item.getId() == 9 && historyState.canUndo(1))
                }
                quickListAdapter.notifyItemChanged(item)
            }
        }
    }

    override fun onItemClick(entity: AbstractOptionItem) {
        // Item ids map to actions here. Ids not listed are ignored. Most actions that open another
        // tool or change the layer also reset the slider mode to NONE.
        when (entity.getId()) {
            0 -> showStickerSelection()
            1 -> {
                openTintColor()
                toggleAdjustmentMode(AdjustmentType.NONE)
            }
            2 -> {
                openInkColor()
                toggleAdjustmentMode(AdjustmentType.NONE)
            }
            3 -> {
                setFlipped(false)
                toggleAdjustmentMode(AdjustmentType.NONE)
            }
            4 -> {
                setFlipped(true)
                toggleAdjustmentMode(AdjustmentType.NONE)
            }
            // Flip, duplicate, undo and redo leave the current slider mode as it is.
            5 -> flipSticker()
            6 -> {
                removeSticker()
                toggleAdjustmentMode(AdjustmentType.NONE)
            }
            7 -> duplicateSticker()
            8 -> redoLocalState()
            9 -> undoLocalState()
            10 -> toggleAdjustmentMode(AdjustmentType.CONTRAST)
            11 -> toggleAdjustmentMode(AdjustmentType.SATURATION)
            12 -> toggleAdjustmentMode(AdjustmentType.BRIGHTNESS)
            13 -> toggleAdjustmentMode(AdjustmentType.OPACITY)
            14 -> {
                openStickerSelection()
                toggleAdjustmentMode(AdjustmentType.NONE)
            }
            15 -> {
                toggleAdjustmentMode(AdjustmentType.NONE)
                toggleColorize()
            }

            16 -> {
                openSpriteDuration()
            }
            else -> {
            }
        }
    }

    open fun updateLockItem() {
        for (item in quickOptionList) {
            if (item is QuickOptionItem) {
                if (item.getId() == 6) {
                    // Item 6 shows as selected while the selected layer is not locked.
                    item.setSelected(!layerListSettings.isLocked(layerListSettings.getSelectedLayer()))
                }
                quickListAdapter.notifyItemChanged(item)
            }
        }
    }


    open fun openInkColor() {
        showInkColorMenu()
    }

    open fun openTintColor() {
        showTintColorMenu()
    }

    open fun showStickerSelection() {
        // Uses setMenu, while openStickerSelection uses openMenu for the same entry name.
        menuState.setMenu("imgly_tool_sticker_selection")

    }

    open fun openStickerSelection() {
        menuState.openMenu("imgly_tool_sticker_selection")
    }


    open fun onMenuStateChanged(menuState: UiStateMenu) {
        val currentEntry = menuState.getCurrentEntry()
        // Compares with the runtime class, so a subclass instance matches only entries that name
        // that subclass.
        if (currentEntry.panelClass == this.javaClass) {
            saveLocalState()
        }

    }

    protected open fun openSpriteDuration() {
        // Records the current state before moving to the duration tool.
        saveLocalState()

        menuState.openMenu("imgly_tool_sprite_duration")
    }

    /**
     * Opens the ink color menu to let the user select a color.
     */
    open fun showInkColorMenu() {
        menuState.openMenu("imgly_tool_sticker_ink_color")
    }


    /**
     * Opens the tint color menu to let the user pick a color.
     */
    open fun showTintColorMenu() {
        menuState.openMenu("imgly_tool_sticker_tint_color")
    }

    open fun setBrightness(brightness: Float) {
        // Writes straight to the sticker with no history entry. onSeekFinished saves once the drag
        // ends.
        stickerSettings?.brightness = brightness
    }


    /**
     * Set the contrast correction value for selected sticker.
     *
     * @param contrast value for color change
     */
    open fun setContrast(contrast: Float) {
        stickerSettings?.contrast = contrast
    }

    /**
     * Set the opacity of the sticker.
     *
     * @param opacity opacity of the sticker
     */
    open fun setOpacity(opacity: Float) {
        stickerSettings?.opacity = opacity
    }

    /**
     * Set the saturation correction value for selected sticker.
     *
     * @param saturation value for color change
     */
    open fun setSaturation(saturation: Float) {
        stickerSettings?.saturation = saturation
    }


    open fun flipSticker() {
        // Passes the negated image rotation from TransformSettings. For example, an image rotated
        // 90 gives -90.
        stickerSettings?.withRotation(-stateHandler.getSettings(TransformSettings::class.java).rotation)
        saveLocalState()

    }

    open fun toggleColorize() {
        // Does nothing without a selected sticker, so no state is saved in that case.
        stickerSettings?.let {
            it.toggleColorize()
            saveLocalState()

        }

    }


    override fun createExitAnimator(panelView: View): Animator? {

        val set = AnimatorSet()
        // Fades the whole panel out while sliding it down by the option list's height, over 300
        // ms.
        set.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.getHeight().toFloat()))

        set.addListener(ViewVisibilityListener(panelView))
        set.setDuration(300)
        return set
    }

    protected open fun createQuickOptionList(): java.util.ArrayList<AbstractOptionItem> {
        // Subclasses can override this to supply other quick options. The list is kept in
        // quickOptionList so the undo, redo and lock updates can find their items.
        return uiConfigSticker.getQuickOptions()
    }

    override fun createShowAnimator(panelView: View): Animator? {
        val set = AnimatorSet()
        // Fades in both lists. The option list slides up from its own height. The quick list moves
        // from half its height down to the seek bar's height, which matches the hidden-slider
        // offset set in onAttached.
        set.playTogether(
                ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.getHeight().toFloat(), 0f),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.getHeight() / 2f, seekBar.getHeight().toFloat()))

        set.addListener(ViewVisibilityListener(optionsListView, quickOptionListView))
        set.setDuration(300)
        return set
    }

    open fun updateColorItems() {
        // Only with a sticker selected. Re-applies the colorize and solid colors to color items 2
        // and 1 and marks them dirty so the adapter redraws them.
        if (stickerSettings != null) {
            for (item in optionList) {
                if (item is ColorActionItem) {
                    when (item.getId()) {
                        // colorize color
                        2 -> {
                            item.setSelectedIndex(getColorizeColor())
                            item.setDirtyFlag(true)
                            listAdapter.notifyItemChanged(item)

                        }
                        // solid color
                        1 -> {
                            item.setSelectedIndex(getSolidColor())
                            item.setDirtyFlag(true)
                            listAdapter.notifyItemChanged(item)
                        }
                    }
                }
            }
        }
    }

    protected open fun populateOptions(config: StickerConfig) {
        // Ids of the options shown for this sticker. OptionFilter hides every item whose id is not
        // in this list.
        val enabledList = ArrayList<Int>()
        // sticker selection, opacity and duration are always offered
        enabledList.add(14)
        enabledList.add(13)
        enabledList.add(16)
        if (config.hasBackgroundRemoval()) {
            enabledList.add(15)
        }


        val tintOptions = config.tintOptions
        // For example, ADJUSTMENT_OPTIONS gives [14, 13, 16, 12, 10, 11], plus 15 when background
        // removal is supported. A tint mode not listed here throws.
        when {
            tintOptions === StickerConfig.TintOptions.COLORIZED_STICKER -> enabledList.add(2)
            tintOptions === StickerConfig.TintOptions.SOLID_STICKER -> enabledList.add(1)
            tintOptions === StickerConfig.TintOptions.NO_OPTIONS -> {
            }
            tintOptions === StickerConfig.TintOptions.ADJUSTMENT_OPTIONS -> {
                enabledList.add(12)
                enabledList.add(10)
                enabledList.add(11)
            }
            else -> throw RuntimeException("Not supported option mode")
        }
        // Resets the items before setting the filter, so a previous sticker's filter never applies
        // to the new items.
        optionList.setItems(uiConfigSticker.getOptions())
        optionList.setFilter(OptionFilter(enabledList, this))

        // Seeds the color items with the sticker's current colors, or -1 when no sticker is
        // selected.
        for (item in optionList) {
            if (item is ColorActionItem) {
                if (item.getId() == 2) {
                    item.setSelectedIndex(getColorizeColor())
                } else if (item.getId() == 1) {
                    item.setSelectedIndex(getSolidColor())
                }
            }
        }
    }

    /**
     * Accepts an item only when its id is in the enabled list. Item 15 is also gated by the
     * panel's optionsEnabled flag.
     */
    private class OptionFilter constructor(private val list: java.util.ArrayList<Int>, private val panel: StickerOptionToolPanel) : OptionList.Filter<AbstractOptionItem> {
        override fun accept(item: AbstractOptionItem): Boolean {
            val contains = list.contains(item.getId())
            return if (contains) {
                if (15 == item.getId()) {
                    // While filtering, item 15's checked state is brought in line with the
                    // sticker. With removed = true and checked = false it becomes checked and is
                    // redrawn. It is also redrawn when the item is not a BackgroundRemovalItem.
                    val backgroundRemoved = panel.stickerSettings?.isBackgroundRemoved()
                            ?: false
                    val backgroundRemovalItem = item as? BackgroundRemovalItem

                    if (!(backgroundRemovalItem != null && backgroundRemoved == backgroundRemovalItem.isChecked())) {
                        backgroundRemovalItem?.setChecked(backgroundRemoved)
                        panel.listAdapter.notifyItemChanged(item)
                    }
                    return panel.optionsEnabled
                }

                true
            } else false
        }

    }

    open fun animateSeekBar() {
        // Contrast is shown at half its positive value: a contrast of 1.6 puts the slider at 0.8.
        // Negative values are shown as they are. onSeekChanged undoes this by doubling.
        val targetValue = when (adjustmentMode) {
            AdjustmentType.OPACITY -> {
                getOpacity()
            }
            AdjustmentType.CONTRAST -> {
                getContrast().let {
                    if (it > 0) it / 2 else it
                }
            }
            AdjustmentType.BRIGHTNESS -> {
                getBrightness()
            }
            AdjustmentType.SATURATION -> {
                getSaturation()
            }
            AdjustmentType.NONE -> {
                0f
            }
        }

        val showSlider = adjustmentMode != AdjustmentType.NONE

        // Cancel first so two animator sets never drive the same slider properties at once.
        currentAnimator?.cancel()
        currentAnimator = null

        currentAnimator = AnimatorSet().apply {
            // Animates from the slider's current min, max, value, alpha and offset, so an
            // interrupted animation continues smoothly instead of jumping.
            playTogether(
                    ObjectAnimator.ofFloat(seekBar, "min", seekBar.getMin(), adjustmentMode.min),
                    ObjectAnimator.ofFloat(seekBar, "max", seekBar.getMax(), adjustmentMode.max),
                    ObjectAnimator.ofFloat(seekBar, "value", seekBar.getValue(), targetValue),
                    ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.getAlpha(), if (showSlider) 1f else 0f),
                    ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.translationY, if (showSlider) 0f else seekBar.height.toFloat()),
                    ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekBar.translationY, if (showSlider) 0f else seekBar.height.toFloat())
            )

            addListener(object : Animator.AnimatorListener {
                // Set on cancel so a cancelled run does not change visibility after a newer
                // animation has taken over.
                private var canceled: Boolean = false

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!canceled) {
                        // A slider faded to 0 becomes INVISIBLE, so it no longer takes touches but
                        // keeps its layout space.
                        seekBar.visibility = if (seekBar.getAlpha() == 0f) View.INVISIBLE else View.VISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationStart(animation: Animator) {
                    // Made visible at the start so a fade-in is seen and a fade-out plays before
                    // onAnimationEnd hides it.
                    seekBar.visibility = View.VISIBLE
                }
            })
            duration = 300
            start()
        }

    }

    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        // Only LayerListSettings, which holds the sticker layers this panel removes, duplicates
        // and edits.
        return arrayOf(LayerListSettings::class.java)
    }

    override fun getLayoutResource() = layoutId

    override fun onSeekFinished(bar: SeekSlider, value: Float) {
        // Values are written live during the drag, but state is saved only once, when the drag
        // ends.
        saveLocalState()
    }

    override fun onSeekChanged(bar: SeekSlider, value: Float) {
        when (adjustmentMode) {
            // Positive slider values are doubled back to contrast: 0.8 becomes 1.6, and -0.5 stays
            // -0.5.
            AdjustmentType.CONTRAST -> setContrast(if (value > 0) value * 2 else value)
            AdjustmentType.SATURATION -> setSaturation(value)
            AdjustmentType.BRIGHTNESS -> setBrightness(value)
            AdjustmentType.OPACITY -> setOpacity(value)
            AdjustmentType.NONE -> {
                // NOOP
            }
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        // The order matters: views first, then the slider setup, then the adapters, and refresh
        // last, because refresh uses optionList, listAdapter and seekBar.
        super.onAttached(context, panelView)

        seekBar = panelView.findViewById(ResourceIds.seekBar)

        optionsListView = panelView.findViewById(ListIds.optionList)
        optionsListView.setAnimated(false)
        quickOptionListView = panelView.findViewById(ResourceIds.quickOptionList)

        seekBar.setOnSeekBarChangeListener(this)
        // Limits the slider to the range -1 to 1 before any mode sets its own min and max.
        seekBar.setAbsoluteMinMaxValue(-1f, 1f)
        seekBar.alpha = 0f
        seekBar.value = 0f
        // Starts the slider hidden and shifted down by its height, with the quick list shifted the
        // same amount. This matches the state animateSeekBar gives for NONE.
        seekBar.translationY = seekBar.height.toFloat()

        quickOptionListView.translationY = seekBar.height.toFloat()

        listAdapter = DataSourceListAdapter()
        optionList = createOptionList()
        listAdapter.setOnItemClickListener(this)
        listAdapter.setItems(optionList)

        optionsListView.setAdapter(listAdapter)

        // Both adapters send clicks to onItemClick, so option and quick-option ids share one
        // dispatch.
        quickListAdapter = DataSourceListAdapter().apply {
            quickOptionList = createQuickOptionList()
            setItems(quickOptionList)
            setOnItemClickListener(this@StickerOptionToolPanel)
        }
        quickOptionListView.setAdapter(quickListAdapter)

        refresh()
    }

    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        // Disables the sticker layer before the base class handles the detach.
        stickerSettings?.setEnabled(false)

        return super.onBeforeDetach(panelView, revertChanges)
    }

    override fun onDetached() {
        // Drops the sticker reference so later calls fall back to defaults until refresh looks it
        // up again.
        stickerSettings = null
    }

    open fun removeSticker() {
        stickerSettings?.let {
            // Removes the layer from LayerListSettings and records the result. Does nothing
            // without a selected sticker.
            layerListSettings.removeLayer(it)
            saveLocalState()
        }

    }


    override fun refresh() {
        // The selected layer may have changed or been removed, so look it up again.
        stickerSettings = findStickerSettings()

        // Item 15 starts visible only when the config supports background removal and colorize is
        // YES. A null config or no sticker leaves it off.
        optionsEnabled = getStickerConfig()?.hasBackgroundRemoval() == true && stickerSettings?.getColorizeState() == TriState.YES
        // Without a config the option list keeps its previous items and filter.
        getStickerConfig()?.let {
            populateOptions(it)
        }
            // Always resets the slider mode, clears the list selection and hides the slider, even
            // with no sticker.
            toggleAdjustmentMode(AdjustmentType.NONE)
    }



    open fun updateVisibility(menuState: UiStateMenu) {
        // Compares by identity with the active panel. INVISIBLE keeps the list's space in the
        // layout.
        quickOptionListView.visibility = if (menuState.getActivePanel() === this) View.VISIBLE else View.INVISIBLE
    }

    protected open fun createOptionList(): OptionList<AbstractOptionItem> {
        // Starts with all configured options. populateOptions later sets the items again and adds
        // the filter.
        return OptionList<AbstractOptionItem>().apply {
            setItems(uiConfigSticker.getOptions())
        }
    }

    open fun duplicateSticker() {
        stickerSettings?.let {
            // Records the duplicate with saveEndState, while the other layer actions here use
            // saveLocalState.
            layerListSettings.duplicateLayer(it)
            saveEndState()
        }
    }

    open fun setFlipped(vertical: Boolean) {
        stickerSettings?.let {
            // true calls flipVertical and false calls flipHorizontal. Nothing changes without a
            // selected sticker.
            if (vertical) {
                stickerSettings?.flipVertical()
            } else {
                stickerSettings?.flipHorizontal()
            }
        }
        // Runs whether or not a sticker is selected.
        saveLocalState()
    }


    companion object {
        /**
         * The layout returned by getLayoutResource, shared by all instances.
         */
        private val layoutId = ResourceLayouts.stickerOptionsPanel
    }
}
