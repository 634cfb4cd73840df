/*
 * Hosts the trim view for a single video inside a composition: it works on the video held in
 * VideoState.selectedVideo. preAttach hands that video to the trim slider and binds the time
 * labels, then onAttached builds the quick option list. A save option writes the video back into
 * the composition settings and closes the tool. No settings are tracked for history, and on detach
 * the selected video is cleared.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import features.Feature
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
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

open class VideoCompositionTrimToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    companion object {
        private val layoutId = compositionui.R.layout.panel_video_composition_trim
        /**
         * Id 2 toggles playback. Id 3 stores the selected video in the composition settings, then
         * closes the current tool. Null items, non-AbstractOptionItem items and other ids fall through to
         * -1 or no branch, so nothing happens.
         */
        private val handleQuickOption: (VideoCompositionTrimToolPanel, ListItem?) -> Unit =
            { panel, item ->
                when ((item as? AbstractOptionItem)?.id ?: -1) {
                    // play / pause
                    2 -> {
                        if (panel.videoState.isPlaying) {
                            panel.videoState.stopVideo()
                        } else {
                            panel.videoState.startVideo()
                        }
                    }
                    // save
                    3 -> {
                        panel.videoCompositionSettings.updateVideo(panel.videoState.selectedVideo)
                        panel.uiStateMenu.closeCurrentTool()

                    }
                }
                Unit
            }

    }

    private val videoCompositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    private val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]
    /**
     * Created along with the panel; updateQuickOptionStates invalidates items through this adapter.
     */
    private val listAdapter = DataSourceListAdapter()

    private var startTimeView: TextView? = null
    private var endTimeView: TextView? = null
    private var trimSlider: TrimSlider? = null

    /**
     * Filled in onAttached and read by updateQuickOptionStates; it stays null when the layout has no quick
     * option list.
     */
    private var quickOptionList: ArrayList<AbstractOptionItem>? = null

    /**
     * Fades out while moving down by the panel's height at build time, over 600 ms; a panel with
     * height 0 only fades.
     */
    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
            )
            addListener(ViewVisibilityListener(panelView))
            duration = 600 // ms
        }
    }

    override fun getLayoutResource(): Int = layoutId

    protected open fun createQuickOptionList(): ArrayList<AbstractOptionItem> =
        uiConfigComposition.quickOptionListTrimView

    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
            )
            // Unlike the composition panel, the show duration here does not depend on the current
            // tool.
            addListener(ViewVisibilityListener(panelView))
            // 300 ms
            duration = 300
        }
    }

    /**
     * An empty array, so this panel records no history of its own.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>>? = arrayOf()
    final override fun feature() = Feature.TRIM


    override fun isCancelable(): Boolean = false

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val view: HorizontalListView? = panelView.findViewById(compositionui.R.id.quick_option_list)
        if (view != null) {
            // The listAdapter field is bound to the view, so updateQuickOptionStates redraws the shown items.
            listAdapter.setData(createQuickOptionList().also { quickOptionList = it })
            listAdapter.setOnItemClickListener { item ->
                handleQuickOption(this, item)
            }
            view.adapter = listAdapter
        }

    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        this.trimSlider = view.findViewById<TrimSlider>(compositionui.R.id.trim_slider)?.also {
            it.themeReader.putValue(videoui.R.attr.trim_slider_flag, true)
        }
        // The slider is given whatever video is selected at attach time; a null slider skips this.
        this.trimSlider?.apply {
            selectedVideo = this@VideoCompositionTrimToolPanel.videoState.selectedVideo
        }

        this.endTimeView = view.findViewById(videoui.R.id.end_time_label)
        this.startTimeView = view.findViewById(videoui.R.id.start_time_label)
    }

    override fun onDetach() {
        // Cleared before the base detach runs. Afterwards, updateTimeLabels returns early and
        // leaves the labels unchanged.
        videoState.selectedVideo = null
        super.onDetach()
    }

    override fun onDetached() {
    }

    /**
     * Only id 2 is enabled, and it is selected while the video plays; every other QuickOptionItem
     * is disabled.
     */
    protected open fun updateQuickOptionStates(historyState: HistoryState) {
        quickOptionList?.forEach {
            if (it is QuickOptionItem) {
                it.setSelected(it.id == 2 && videoState.isPlaying)
                it.setEnabled(
                    when (it.id) {
                        2 -> true
                        else -> false
                    }
                )
                listAdapter.invalidateItem(it)
            }
        }
    }

    /**
     * With no selected video, the method returns at once and the labels keep their old text.
     */
    open fun updateTimeLabels() {

        // calculate the current position and duration
        val video = videoState.selectedVideo ?: return
        // The frame time is converted into the selected video's own time, then measured from that
        // video's start. A frame before the start gives 0, not a negative value.
        val currentVideoTimeInNanos =
            (video.convertToVideoTime(videoState.framePresentationTimeInNano) - video.startTimeInNano).coerceAtLeast(0L)
        // The length runs from the clamped trim start to the video's end, and a negative result is
        // raised to 0. For example, end 75e9 and start 15e9 give 60e9 ns, shown as 1:00.
        val trimmedDuration = (video.endTimeInNano - trimSettings.clampedStartTime).coerceAtLeast(0L)


        startTimeView?.also {
            // Whole seconds are split into minutes and the remainder: 61.9 s becomes 61, so 1
            // minute and 1 second.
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
