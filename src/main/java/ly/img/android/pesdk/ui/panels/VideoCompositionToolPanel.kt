/*
 * Hosts the video composition tool: it reads composition, trim, playback, load and UI config state
 * from the StateHandler, and drives playback and undo or redo from a quick option list. preAttach
 * binds the time labels and trim slider first, then onAttached builds the option list. Clicks go
 * through the shared companion handler, and updateQuickOptionStates later sets each item's enabled flag from
 * the same list. animateToolVisibility chooses the show or the exit animator, depending on whether
 * this panel is the current tool. canDetach holds the panel open while there is nothing to
 * compose.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import features.Feature
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.adapter.ListItem
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.ViewVisibilityListener
import kotlin.math.floor

open class VideoCompositionToolPanel(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler) {

    companion object {
        private val layoutId = compositionui.R.layout.panel_video_composition
        /**
         * Maps a clicked item's id to an action. A null item, or one that is not an AbstractOptionItem,
         * becomes -1, so it matches no branch and nothing happens, and so do unknown ids. The
         * lambda lives in the companion, so it takes the panel as a parameter.
         */
        private val handleQuickOption = { panel: VideoCompositionToolPanel, item: ListItem? ->
            when ((item as? AbstractOptionItem)?.id ?: -1) {
                // play / pause
                0 -> {
                    if (panel.videoState.isPlaying) {
                        panel.videoState.stopVideo()
                    } else {
                        panel.videoState.startVideo()
                    }
                }

                // undo
                1 -> {
                    panel.undoLocalState()
                }

                // redo
                2 -> {
                    panel.redoLocalState()
                }
            }
            Unit
        }

    }

    private val videoCompositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val loadState: LoadState = stateHandler[LoadState::class]
    private val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]

    private var startTimeView: TextView? = null
    private var endTimeView: TextView? = null
    private var trimSlider: TrimSlider? = null

    /**
     * Kept from onAttached so that updateQuickOptionStates can update the same items the adapter shows; it
     * stays null if the layout has no quick option list.
     */
    private var quickOptionList: ArrayList<AbstractOptionItem>? = null
    private var listAdapter: DataSourceListAdapter? = null
    private var currentAnimator: Animator? = null

    /**
     * Fades the panel out while sliding it down by its own height, over 600 ms. The height is read
     * when the animator is built, so a panel not yet laid out (height 0) only fades.
     */
    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(
                    panelView,
                    "translationY",
                    0f,
                    panelView.height.toFloat()
                )
            )

            addListener(ViewVisibilityListener(panelView))
            duration = 600 // ms
        }
    }

    override fun getLayoutResource(): Int = layoutId

    /**
     * Subclasses can override this to supply different quick options; the default comes from the
     * composition UI config.
     */
    protected open fun createQuickOptionList(): ArrayList<AbstractOptionItem> {

        return uiConfigComposition.quickOptionList
    }

    /**
     * Mirrors the exit animator: it slides up from its own height to 0 while fading in.
     */
    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {

            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(
                    panelView,
                    "translationY",
                    panelView.height.toFloat(),
                    0f
                )
            )
            addListener(ViewVisibilityListener(panelView))
            // 0 ms if the composition tool is the current tool, otherwise 300 ms
            duration = if (stateHandler[UiStateMenu::class]
                    .currentToolId == "imgly_tool_composition"
            ) 0 else 300
        }
    }


    /**
     * Undo and redo cover both trim and composition settings, at the history level returned below.
     * updateQuickOptionStates queries canUndo and canRedo with that same level.
     */
    override fun getHistorySettings(): Array<Class<out ImglySettings>> =
        arrayOf(TrimSettings::class.java, VideoCompositionSettings::class.java)
    override fun getHistoryLevel(): Int = 1

    final override fun feature() = Feature.COMPOSITION

    override fun isCancelable(): Boolean = false

    override fun canDetach(): Boolean {
        // The lock is released in finally, so both early returns and any exception still unlock
        // it.
        videoCompositionSettings.lock()
        try {
            // Detaching is blocked while there are no composition videos and the loaded source is empty.
            if (videoCompositionSettings.videos.isEmpty() &&
                loadState.videoSource?.sourceType == VideoSource.SOURCE_TYPE.EMPTY
            )
                return false
            return true
        } finally {
            videoCompositionSettings.unlock()
        }
    }

    override fun onDetachPrevented(isCancel: Boolean?) {
        super.onDetachPrevented(isCancel)
        // Besides the base handling, the menu state is told that the detach was refused.
        stateHandler[UiStateMenu::class].notifyDetachPrevented()
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // Everything below is skipped when the layout has no quick option list. In that case
        // quickOptionList and listAdapter stay null and updateQuickOptionStates does nothing.
        val view: HorizontalListView? = panelView.findViewById(compositionui.R.id.quick_option_list)
        if (view != null) {
            val items = this.createQuickOptionList().also { quickOptionList = it }
            listAdapter = DataSourceListAdapter().also {
                it.setData(items)
                it.setOnItemClickListener { item ->
                    handleQuickOption(this, item)
                }
                view.adapter = it
            }

        }
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        this.endTimeView = view.findViewById(videoui.R.id.end_time_label)
        this.startTimeView = view.findViewById(videoui.R.id.start_time_label)
        // The theme flag is set only when the slider exists in this layout. A released range
        // drag is a step of the history.
        this.trimSlider = view.findViewById<TrimSlider>(compositionui.R.id.trim_slider)?.also {
            it.themeReader.putValue(videoui.R.attr.trim_slider_flag, true)
            it.onSeekDone = { thumb -> if (thumb != TrimSlider.DraggingThumb.TIME) saveState() }
        }
    }


    override fun onDetached() {
    }

    /**
     * Saves a step of the local history: after a trim drag, and (through its event table) after a
     * clip was added or moved.
     */
    open fun saveState() {
        saveLocalState()
    }


    /**
     * Only QuickOptionItems are updated. Id 0 stays enabled and is selected while the video plays,
     * ids 1 and 2 follow undo and redo availability at this panel's history level, and any other
     * id is disabled. Each changed item is invalidated so the list redraws it.
     */
    protected open fun updateQuickOptionStates(historyState: HistoryState) {
        quickOptionList?.forEach {

            if (it is QuickOptionItem) {
                it.setSelected(it.id == 0 && videoState.isPlaying)
                it.setEnabled(
                    when (it.id) {
                        0 -> true
                        1 -> historyState.canUndo(getHistoryLevel())
                        2 -> historyState.canRedo(getHistoryLevel())
                        else -> false
                    }
                )
                listAdapter?.invalidateItem(it)
            }
        }
    }


    fun animateToolVisibility(menu: UiStateMenu) {
        // A running animation is cancelled first, so a quick show and hide do not run two
        // animators against the same view.
        currentAnimator?.cancel()
        currentAnimator = (if (menu.currentPanel == this) {
            createShowAnimator(toolView)
        } else {
            createExitAnimator(toolView)
        })
            .also { it.start() }
    }

    /**
     * Shows the playback position and the trimmed length as minutes and seconds. Fractions are
     * dropped before the split: 125.7e9 ns gives 125 s, floor(125/60) = 2 minutes, and 125 - 120 =
     * 5 seconds.
     */
    open fun updateTimeLabels() {
        // calculate the current position and duration
        val currentVideoTimeInNanos = videoState.presentationTimeInNano.coerceAtLeast(0L)
        // A negative clamped end time means no end is set, so the full video duration is used. For
        // example, end -1, duration 90e9 and start 10e9 give 80e9 ns, shown as 1:20. A negative
        // result is raised to 0.
        val trimmedDuration =
            ((if (trimSettings.clampedEndTime < 0L) videoState.durationInNano
            else trimSettings.clampedEndTime) -
                    trimSettings.clampedStartTime).coerceAtLeast(0L)


        startTimeView?.also {
            val totalSeconds = (currentVideoTimeInNanos / 1000000000.0).toLong().toFloat()
            val mins = floor(totalSeconds / 60f).toLong()
            val secs = (totalSeconds - mins * 60f).toLong()
            it.text = it.resources.getString(videoui.R.string.current_time_format, mins, secs)
        }
        endTimeView?.also {
            val totalSeconds = (trimmedDuration / 1000000000.0).toLong().toFloat()
            val mins = floor(totalSeconds / 60f).toLong()
            val secs = (totalSeconds - mins * 60f).toLong()
            it.text = it.resources.getString(videoui.R.string.duration_format, mins, secs)
        }
    }


}
