/*
 * Lets the user control the selected audio overlay. A quick option list toggles preview playback
 * or removes the overlay, a label shows its title and artist, and a slider from -1 to 1 sets its
 * audio level. preAttach binds the label and slider before the view enters the hierarchy.
 * onAttached then fills the quick option list and opens the audio gallery tool when no overlay is
 * set. updateQuickOptionStates keeps the play option's selection in step with playback, and animateForMenu
 * switches between the show and exit animators.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ViewVisibilityListener

import features.Feature

import res.Ids
import res.Layouts
import res.Strings

/**
 * Tool panel with the quick options, the title and the audio level slider of the selected audio overlay.
 */
open class AudioOverlayOptionsToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    /**
     * Set in preAttach; stays null when the layout has no title label, and updateTitleText then
     * does nothing.
     */
    private var titleView: TextView? = null
    private var audioLevelSlider: SeekSlider? = null
    /**
     * Holds the same list object given to the adapter, so updateQuickOptionStates updates the very items the
     * adapter shows; null until onAttached finds the list view.
     */
    private var quickOptions: ArrayList<AbstractOptionItem>? = null
    /**
     * The show or exit animation last started; animateForMenu cancels it before starting another,
     * so two animations never drive alpha and translationY at once.
     */
    private var currentAnimator: Animator? = null

    /**
     * Returns an empty array, so no settings classes are listed as history settings for this
     * panel.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf()

    /**
     * Read only under its read lock, in canDetach.
     */
    private val compositionSettings = stateHandler[VideoCompositionSettings::class]
    /**
     * Get the instance of the states you want to manipulate.
     * You can retrieve the States using [.getStateHandler]
     */
    private val audioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    private val videoState = stateHandler[VideoState::class]
    private val menuState = stateHandler[UiStateMenu::class]
    private val loadState = stateHandler[LoadState::class]
    private val audioConfig = stateHandler[UiConfigAudio::class]
    /**
     * Gets the id of the tools layout xml.
     *
     * @return the layout resource id.
     */
    override fun getLayoutResource(): Int = layoutResId

    /**
     * The quick option adapter that is attached to the quick option list
     */
    private val quickOptionAdapter = DataSourceListAdapter()

    /**
     * Returns false, so the panel is never cancelable.
     */
    override fun isCancelable(): Boolean = false

    final override fun feature(): Feature {
        return Feature.AUDIO
    }

    // Detaching is only prevented while the composition has no videos and the loaded source is empty.
    override fun canDetach(): Boolean {
        // The read lock covers the videos read, and the finally block releases it on return or on
        // an exception.
        compositionSettings.lockRead()
        try {
            // Example: no videos and a source of type EMPTY gives false; one video, or any other
            // source type, gives true.
            return compositionSettings.videos.isNotEmpty() || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
        } finally {
            compositionSettings.unlockRead()
        }
    }

    /**
     * onAttached is called to init the tool view and bind its drawing to the right states.
     *
     * @param context  the hosting context
     * @param toolView the tool view to bind the cycle on.
     */
    override fun onAttached(context: Context, toolView: View) {
        super.onAttached(context, toolView)
        // Attach the quick option list
        toolView.findViewById<HorizontalListView>(Ids.quick_option_list)?.also {
            // Stores the list while handing it to the adapter, so later selection changes reach
            // the displayed items.
            quickOptionAdapter.setData(createQuickOptionList().also { list -> quickOptions = list })
            // Items that are not AbstractOptionItem map to -1 and, like any id other than 0 or 1, match no
            // branch and are ignored.
            quickOptionAdapter.setOnItemClickListener { item ->
                when ((item as? AbstractOptionItem)?.id ?: -1) {
                    // Play / pause preview
                    0 -> {
                        // Toggles playback based on the current isPlaying value.
                        if(videoState.isPlaying) videoState.stopVideo()
                        else videoState.startVideo()
                    }
                    // Remove the audio overlay
                    1 -> {
                        // Clears the overlay first, then closes this panel.
                        audioOverlaySettings.audioOverlay = null
                        menuState.closeToolPanel()
                    }
                }
            }
            it.adapter = quickOptionAdapter
        }

        // With no overlay selected, the audio gallery tool is opened so one can be picked; this
        // runs after the list is bound.
        if (audioOverlaySettings.audioOverlay == null) {
            menuState.openTool("imgly_tool_audio_gallery")
        }
    }

    /**
     * Called when the last detach was prevented by [.canDetach].
     *
     * @param isCancel true if the user have cancel the action otherwise this is only a back press
     */
    override fun onDetachPrevented(isCancel: Boolean?) {
        super.onDetachPrevented(isCancel)
        // Passes the prevented detach on to the menu state.
        stateHandler[UiStateMenu::class].onToolDetachPrevented()
    }

    /**
     * onDetached is called to unbind, nothing to release here.
     */
    override fun onDetached() {

    }

    /**
     * Updates the quick option list when playback or the history changes.
     *
     * @param historyState the current history state
     */
    protected open fun updateQuickOptionStates(historyState: HistoryState) {
        // Update the quick option list
        quickOptions?.also { quickOptions ->
            quickOptions.forEach { (it as? QuickOptionItem)?.also { option ->
                option.setSelected(
                    when(option.id){
                        // The play / pause preview option shows the playing state
                        0 -> videoState.isPlaying
                        else -> false
                    }
                )
                // Redraws each option after its selection changes; option 0 is selected only while
                // the video plays, all others are deselected, and items that are not
                // QuickOptionItem are skipped.
                quickOptionAdapter.invalidateItem(option)
            }}
        }
    }

    /**
     * preAttach is called before the toolView holder to get attached to android view hierarchy
     * @param context  the hosting context
     * @param toolView the tool view which will be attached soon.
     */
    override fun preAttach(context: Context?, toolView: View) {
        super.preAttach(context, toolView)

        // Attach the text label
        titleView = toolView.findViewById<TextView>(Ids.audio_title_label)?.also {
            // Clears the text first, because updateTitleText only sets the new text later, on the
            // main thread.
            it.text = ""
        }
        updateTitleText()

        // The label provider is shown on the slider and maps each value to a neutral, lower or
        // higher text.
        audioLevelSlider = (toolView.findViewById<SeekSlider>(Ids.audio_level_slider))?.also { slider ->
            slider.setLabelTextProvider { formatSeekLabel(toolView, it) }
        }

        // Attach the slider
        audioLevelSlider?.also { slider ->
            slider.min = -1f
            // The range is -1 to 1. The slider snaps to 0, is drawn from a neutral point of 0, and
            // starts at the stored level.
            slider.max = 1f
            slider.snapValue = 0f
            slider.neutralStartPoint = 0f
            slider.value = audioOverlaySettings.getAudioLevel()
            slider.setOnSeekBarChangeListener(object : SeekSlider.OnSeekBarChangeListener {
                override fun onProgressChanged(slider: SeekSlider, value: Float) { }
                // onProgressChanged is empty, so the level is written once, when the touch ends,
                // not on every step of a drag.
                override fun onStopTrackingTouch(seekSlider: SeekSlider, value: Float) {
                    audioOverlaySettings.setAudioLevel(value)
                }
            })
        }
    }

    /**
     * Open hook that returns the config's own quick option list object; subclasses can give a
     * different list.
     */
    protected open fun createQuickOptionList(): ArrayList<AbstractOptionItem> {
        return ArrayList<AbstractOptionItem>(audioConfig.quickOptionList)
    }

    fun updateTitleText() {
        titleView?.also {
            val audioOverlay = audioOverlaySettings.audioOverlay
            // Empty title or artist strings count as missing, the same as null.
            val title = audioOverlay?.title?.takeIf { text -> text.isNotEmpty() }
            val artist = audioOverlay?.artist?.takeIf { text -> text.isNotEmpty() }
            // Applies the text on the main thread, because the view may be touched only there.
            OverlayLabelUpdater(title, artist, it).runOnMain()
        }
    }

    /**
     * Sets the label to the formatted title-with-artist string when both parts are present, to the
     * one present part otherwise, and to null when neither is set.
     */
    class OverlayLabelUpdater(private val title: String?, private val subtitle: String?, private val view: TextView) : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            if(title != null && subtitle != null){
                view.text = view.resources.getString(Strings.audio_title_with_artist, title, subtitle)
            } else {
                view.text = title ?: subtitle
            }
        }
    }

    /**
     * Shows the panel when it is the menu's current panel and plays the exit animation otherwise.
     */
    fun animateForMenu(menu: UiStateMenu){
        currentAnimator?.cancel()
        currentAnimator = if (menu.currentPanel == this) createShowAnimator(toolView) else createExitAnimator(toolView)
        currentAnimator?.start()
    }

    /**
     * Animate the panel on open to their final position.
     *
     * @param panelView the whole panel that need to be animated
     */
    override fun createShowAnimator(panelView: View): Animator {
        // Set before the animation starts: with no overlay the panel stays GONE, so the show
        // animation runs unseen.
        panelView.visibility = if (audioOverlaySettings.audioOverlay == null) View.GONE else View.VISIBLE

        // Fades from 0 to 1 while sliding up by the panel's own height; for example, with a height
        // of 200 px it starts 200 px lower.
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
            )
            addListener(ViewVisibilityListener(panelView))
            // Showing takes 300 ms, half the 600 ms of the exit animation.
            duration = 300L
        }
    }

    /**
     * Animate the panel on close out of its position.
     *
     * @param panelView the whole panel that need to be animated
     */
    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
            )
            addListener(ViewVisibilityListener(panelView))
            duration = 600L
        }
    }

    companion object {

        private val layoutResId = Layouts.panel_audio_overlay_options

        /**
         * Exactly 0 gives the neutral text, any negative value the lower text, and any positive
         * value the higher text; for example, -0.5 gives lower and 0.25 gives higher.
         */
        private fun formatSeekLabel(view: View, value: Float): String {
            return when {
                value == 0f -> view.resources.getString(Strings.audio_level_neutral)
                value < 0f -> view.resources.getString(Strings.audio_level_lower)
                else -> view.resources.getString(Strings.audio_level_higher)
            }
        }
    }
}
