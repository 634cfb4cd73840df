/*
 * Drives the overlay tool: an overlay list, a blend mode list and an intensity slider, all of
 * which read from OverlaySettings and commit every change to it. onAttached finds the views,
 * preselects both lists from the stored settings, and shows the toolbar and slider only if an
 * overlay other than the none asset is set. applyOverlay updates the settings, resyncs the blend
 * list and slider, and animates the controls. An auto-hide handler fades the toolbar out again
 * after list touches or a choice.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.Toast
import app.AppContext
import assets.BlendModeNone
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItemEntity
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.AutoHideHandler
import ly.img.android.pesdk.utils.ViewVisibilityListener
import overlayres.LayoutIds
import overlayres.ViewIds
import utils.ToolbarAnimatorListener
import uiresources.ListIds

/**
 * Tool panel for choosing an overlay image and adjusting its blend mode and intensity.
 */
open class OverlayToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), SeekSlider.OnSeekListener {
    /**
     * Fetched once at construction from the state handler; all reads and commits below go through
     * these instances.
     */
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val overlaySettings: OverlaySettings = stateHandler[OverlaySettings::class]
    private val uiConfigOverlay: UiConfigOverlay = stateHandler[UiConfigOverlay::class]

    /**
     * These view and adapter references stay null until onAttached finds them, so every later use
     * checks for null or skips.
     */
    private var seekSlider: SeekSlider? = null
    private var toolbarView: View? = null
    private var overlayListView: HorizontalListView? = null
    private var blendModeListView: HorizontalListView? = null
    private var overlayListAdapter: DataSourceListAdapter? = null
    private var blendModeAdapter: DataSourceListAdapter? = null
    private var toolbarAnimator: Animator? = null
    private var sliderAnimator: Animator? = null

    /**
     * When a scheduled hide fires, the toolbar animates out with a start delay.
     */
    private val autoHideHandler: AutoHideHandler<Enum<*>> = AutoHideHandler<Enum<*>>(null).setListener { animateToolbar(false, true) }

    override fun getLayoutResource(): Int = layoutResId

    override fun getHistorySettings(): Array<Class<out Settings<*>>>? = arrayOf(OverlaySettings::class.java)

    override fun onSeekStarted(bar: SeekSlider, value: Float) {

    }

    /**
     * Every slider move writes and commits the intensity at once; nothing waits for onSeekStarted
     * or a release.
     */
    override fun onSeekChanged(bar: SeekSlider, value: Float) {
        overlaySettings.setIntensity(value)
        overlaySettings.commit()
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        toolbarView = panelView.findViewById(ViewIds.toolbar)
        seekSlider = panelView.findViewById(ViewIds.seekSlider)
        overlayListView = panelView.findViewById(ListIds.overlayListView)
        blendModeListView = panelView.findViewById(ViewIds.blendModeListView)
        overlayListAdapter = DataSourceListAdapter().apply {
            dataSource = uiConfigOverlay.overlayList

            setOnItemClickListener {
                if (it is OverlayItemEntity) {
                    applyOverlay(it)
                }
            }

            // Preselects the entry that matches the stored overlay asset's identifier.
            selectItem(uiConfigOverlay.overlayList.findItem(overlaySettings.overlayAsset.identifier))
        }

        blendModeAdapter = DataSourceListAdapter().apply {
            dataSource = uiConfigOverlay.blendModeList
            setOnItemClickListener {
                if (it is BlendModeItem) {
                    overlaySettings.setBlendMode(it.mode)
                    blendModeListView?.scrollItemToVisibleArea(it)
                    overlaySettings.commit()
                }
            }
            // firstOrNull yields null when no entry has the stored blend mode, and selectItem
            // receives that null as is.
            selectItem(uiConfigOverlay.blendModeList.firstOrNull { blendModeItem -> blendModeItem.mode == overlaySettings.blendMode })
        }

        val overlayListView = overlayListView
        val overlayListAdapter = overlayListAdapter
        if (overlayListView != null && overlayListAdapter != null) {
            overlayListView.adapter = overlayListAdapter
            // Scrolling to selectedPosition brings the preselected entry into view once the
            // adapter is set.
            overlayListView.scrollToPosition(overlayListAdapter.selectedPosition)
        }
        val blendModeListView = blendModeListView
        val blendModeAdapter = blendModeAdapter
        if (blendModeListView != null && blendModeAdapter != null) {
            blendModeListView.adapter = blendModeAdapter
            blendModeListView.scrollToPosition(blendModeAdapter.selectedPosition)
            // Any touch on the blend list restarts the auto-hide timer; returning false leaves the
            // event to the list, so scrolling and clicks still work.
            blendModeListView.setOnTouchListener { _, _ ->
                if (autoHideEnabled) {
                    autoHideHandler.scheduleHide(2000)
                }
                false
            }
        }

        seekSlider?.let { slider ->
            slider.setAbsoluteMinMaxValue(0f, 1f)
            slider.setSteps(255)
            slider.value = overlaySettings.getIntensity()
            slider.setOnSeekBarChangeListener(this)
            // The slider starts pushed down by its own height, so that animateSlider(true) slides
            // it up from below; before layout has run, that height is 0.
            slider.translationY = slider.height.toFloat()
        }

        // The controls are shown only when the stored overlay asset differs from
        // BlendModeNone.NONE, and this toolbar animation has no start delay.
        BlendModeNone.NONE.let { noneAsset ->
            animateSlider(noneAsset != overlaySettings.overlayAsset)
            animateToolbar(noneAsset != overlaySettings.overlayAsset, false)
        }
    }

    override fun onDetached() {

    }

    /**
     * Reads the blend mode selection and the slider value back from OverlaySettings after
     * applyOverlay has changed them.
     */
    protected open fun syncSelectionWithSettings() {
        val blendModeListView = blendModeListView
        val blendModeAdapter = blendModeAdapter
        if (blendModeListView != null && blendModeAdapter != null) {
            blendModeAdapter.selectItem(uiConfigOverlay.blendModeList.firstOrNull { blendModeItem -> blendModeItem.mode == overlaySettings.blendMode })
            blendModeListView.smoothScrollToPosition(blendModeAdapter.selectedPosition, true)
        }
        val seekSlider = seekSlider
        if (seekSlider != null) {
            seekSlider.value = overlaySettings.getIntensity()
        }
    }

    /**
     * Fades the panel out while sliding it down by the overlay list's height, or by the panel's
     * own height before the list is found.
     */
    override fun createExitAnimator(panelView: View): AnimatorSet {
        return AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(panelView, "translationY", 0f, (overlayListView ?: panelView).height.toFloat())
            )
            addListener(ViewVisibilityListener(panelView))
            duration = 300L
        }
    }

    override fun createShowAnimator(panelView: View): AnimatorSet {
        return AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(panelView, "translationY", (overlayListView ?: panelView).height.toFloat(), 0f)
            )
            addListener(ViewVisibilityListener(panelView))
            val uiStateMenu = stateHandler[UiStateMenu::class]
            // Uses zero duration when the menu's current tool is already "imgly_tool_overlay", so
            // the panel then appears without animation.
            duration = if (uiStateMenu.currentToolId == "imgly_tool_overlay") 0L else 300L
        }
    }

    private fun animateToolbar(show: Boolean, delayed: Boolean) {
        val toolbarView = toolbarView ?: return

        // Cancelling the running animator and starting from the current alpha and translation lets
        // a reversed animation carry on from wherever the toolbar is.
        toolbarAnimator?.cancel()
        toolbarAnimator = AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(toolbarView, "alpha", toolbarView.alpha, if (show) 1f else 0f),
                    ObjectAnimator.ofFloat(toolbarView, "translationY", toolbarView.translationY, if (show) 0f else toolbarView.height.toFloat())
            )
            addListener(ToolbarAnimatorListener(toolbarView))
            if (delayed) {
                // delayed is true only from the auto-hide listener.
                startDelay = 300L
            }
        }
        toolbarAnimator!!.start()
    }

    private fun animateSlider(show: Boolean) {
        val sliderView = seekSlider ?: return

        sliderAnimator?.cancel()
        sliderAnimator = AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(sliderView, "alpha", sliderView.alpha, if (show) 1f else 0f),
                    ObjectAnimator.ofFloat(sliderView, "translationY", sliderView.translationY, if (show) 0f else sliderView.height.toFloat())
            )
            if (show) {
                // The slider's resting screen top is its current screen y minus translationY. For
                // example, at screen y 1500 with translationY 120, it passes 1380 to
                // updateStageOverlapping; when hiding, it passes -1.
                val slideLocs = intArrayOf(0, 0)
                sliderView.getLocationOnScreen(slideLocs)
                val y = (slideLocs[1] - sliderView.translationY).toInt()
                updateStageOverlapping(y)
            } else {
                updateStageOverlapping(-1)
            }
            addListener(ToolbarAnimatorListener(sliderView))
        }
        sliderAnimator!!.start()
    }

    /**
     * A missing asset only shows a toast. Picking the overlay that is already set cycles to the
     * next blend mode and wraps after the last one. A new overlay takes its asset's own blend
     * mode, and the none item keeps the current one. In every case except a missing asset, the
     * asset and its default intensity are stored and committed.
     */
    open fun applyOverlay(item: OverlayItemEntity) {
        val overlayAsset = item.getAsset(assetConfig.getAssetList(BlendModeNone::class.java))
        if (overlayAsset == null) {
            Toast.makeText(AppContext.getContext(), "Missing asset data for " + item.identifier, Toast.LENGTH_LONG).show()
            return
        } else if ("imgly_overlay_none" != item.identifier) {
            // If the overlay is the same as we have now select another blendmode
            if (overlayAsset.identifier == overlaySettings.overlayAsset.identifier) {
                blendModeAdapter?.apply {
                    val nextSelection: Int = selectedPosition + 1
                    // With 3 blend modes and position 2 selected, nextSelection 3 is not below
                    // itemCount, so the selection wraps to 0.
                    val position = if (nextSelection < itemCount) nextSelection else 0

                    val listItem = getItemAt(position)
                    if (listItem is BlendModeItem) {
                        overlaySettings.setBlendMode(listItem.mode)
                    }
                }
            } else {
                // So just apply the asset predefined blend mode
                overlaySettings.setBlendMode(overlayAsset.blendMode)
            }
        }

        // Transfer the default intensity to the settings
        overlaySettings.setOverlayAsset(overlayAsset)
        // The intensity is reset to the asset default even when the same overlay was tapped again
        // to cycle blend modes.
        overlaySettings.setIntensity(overlayAsset.defaultIntensity)
        overlaySettings.commit()

        overlayListView?.scrollItemToVisibleArea(item)

        // Runs after commit, so the blend list and slider show the values just stored.
        syncSelectionWithSettings()
        if ("imgly_overlay_none" == item.identifier) {
            animateSlider(false)
            animateToolbar(false, false)
        } else {
            animateSlider(true)
            animateToolbar(true, false)
            // Starts the auto-hide countdown after showing the controls, but only when the static
            // flag allows it.
            if (autoHideEnabled) {
                autoHideHandler.scheduleHide(2000)
            }
        }
    }

    companion object {
        private val layoutResId = LayoutIds.toolPanel
        /**
         * Static and mutable, so changing it affects every instance of this panel.
         */
        @JvmField
        var autoHideEnabled = true
    }
}
