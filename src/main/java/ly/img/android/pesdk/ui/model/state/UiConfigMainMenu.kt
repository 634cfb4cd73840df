/*
 * Holds the main menu configuration of the editor UI: the initially selected tool, the ordered
 * tool list, the single-tool-use switch and the quick option buttons on the canvas, each stored
 * through ImglySettings.ConfiguredProperty delegates and restorable from a Parcel through CREATOR.
 * When readyToRelease runs, it replaces the video-only quick options outside the VESDK edition,
 * fills an empty tool list with one item per licensed feature whose panel class can be loaded, and
 * then calls updateSelectedTool. That last step writes the selected tool into the UiStateMenu
 * state model, so the tool list must be final before it runs. Single tool mode is not stored but
 * computed on each read from singleToolUse and the current tool list.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import sdk.Edition
import features.Feature
import loader.PanelLoader
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.FilterToolPanel
import ly.img.android.pesdk.ui.panels.FocusToolPanel
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.OverlayToolPanel
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel
import ly.img.android.pesdk.ui.panels.TextToolPanel
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
import ly.img.android.pesdk.ui.panels.item.ButtonItem
import ly.img.android.pesdk.ui.panels.item.ItemPanelBuilder
import ly.img.android.pesdk.ui.panels.item.AbstractOptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import datasource.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ColorIds
import resources.DrawableResources

/**
 * This settings holds the tool items of the main menu.
 */
open class UiConfigMainMenu : ImglySettings {

    /**
     * Delegates to the Parcel constructor with a null parcel.
     */
    constructor() : this(null)
    /**
     * Used by CREATOR to rebuild the settings from a Parcel.
     */
    constructor(parcel: Parcel?) : super(parcel)

    /**
     * Kept private and exposed only through the read-only initialTool getter; the default is null,
     * meaning no initial tool is configured.
     */
    private val initialToolValue: String? by ImglySettings.ConfiguredProperty(
        null, String::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Specifies initially selected tool
     */
    val initialTool: String?
        get() = initialToolValue

    /**
     * The available tools in their order
     */
    val toolList: DataSourceIdItemList<ToolItem> by ImglySettings.ConfiguredProperty(
        DataSourceIdItemList<ToolItem>(), DataSourceIdItemList::class.java, RevertStrategy.NONE, true,
        arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Use single tool mode instead of main menu
     */
    var singleToolUse: Boolean by ImglySettings.ConfiguredProperty(
        true, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )
    /**
     * Ids of the tools that are allowed in single tool mode
     */
    private val singleToolAllowedIds = setOf(
        "imgly_tool_composition", "imgly_tool_trim", "imgly_tool_transform",
        "imgly_tool_filter", "imgly_tool_adjustment", "imgly_tool_focus",
        "imgly_tool_overlay", "imgly_tool_brush"
    )
    /**
     * A list of quick option action items on the canvas.
     */
    val quickOptionsList: DataSourceArrayList<AbstractOptionItem> by ImglySettings.ConfiguredProperty(
        DataSourceArrayList<AbstractOptionItem>().also {
            // Builds the default quick options in three groups: background removal and
            // mute/unmute, then play/pause, then undo/redo buttons. The numbers passed first are
            // the item ids, and readyToRelease looks for ids 3 and 2 to find the mute and
            // play/pause items.
            ItemPanelBuilder.build(
                list = it,
                groups = listOf(
                    listOf(
                        QuickOptionItem(
                            4,
                            ColorIds.imgly_button_bgremoval,
                            ImageSource.create(DrawableResources.imgly_icon_bgremoval)
                        ),
                        QuickOptionItem(
                            3,
                            ColorIds.imgly_button_toggle,
                            ImageSource.create(DrawableResources.imgly_icon_mute_unmute)
                        )
                    ),
                    listOf(
                        QuickOptionItem(
                            2,
                            ColorIds.imgly_button_toggle,
                            ImageSource.create(DrawableResources.imgly_icon_play_pause_option)
                        )
                    ),
                    listOf(ButtonItem(0, DrawableResources.imgly_icon_undo, false),
                        ButtonItem(1, DrawableResources.imgly_icon_redo, false)
                    )

                )
            )
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )


    /**
     * Holds the default tool id and the Parcelable factory that Android requires.
     */
    companion object {
        // Equals the id that readyToRelease gives the transform tool item.
        val DEFAULT_INITIAL_TOOL = "imgly_tool_transform"

        // @JvmField exposes CREATOR as a static field, which is where the Parcelable mechanism
        // looks for the factory.
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigMainMenu> {
            // Rebuilds the instance through the Parcel constructor, so every parceled property
            // goes back through ImglySettings.
            override fun createFromParcel(source: Parcel): UiConfigMainMenu = UiConfigMainMenu(source)
            // Returns an array of the requested size filled with nulls, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int) = arrayOfNulls<UiConfigMainMenu?>(size)
        }
    }

    /**
     * super.readyToRelease() runs first, so every edition, license and state lookup below happens
     * after the base class has finished its own step.
     */
    override fun readyToRelease() {
        super.readyToRelease()

        // Mute and play/pause options are only kept in the video edition
        if (edition != Edition.VESDK) {
            // Each match is overwritten at its own index instead of being removed, so the list
            // keeps its size and the remaining items keep their positions.
            quickOptionsList.forEachIndexed { index, item ->
                if (item.id == 3 || item.id == 2) {
                    quickOptionsList[index] = ItemPanelBuilder()
                }
            }
        }

        // A tool list that was already configured is left untouched and no defaults are added.
        val toolListIsEmpty = toolList.size == 0
        if (toolListIsEmpty) {
            // Loading a panel class fails with NoClassDefFoundError if its module is not included
            var hasComposition = false

            // The video tools are checked before all others, so in the VESDK edition they lead the
            // menu. The order of the add calls below is the order of the menu.
            if (edition == Edition.VESDK) {
                if (hasFeature(Feature.COMPOSITION)) {
                    try {
                        // Loading the panel class probes whether its module is present; if the
                        // class is missing, the NoClassDefFoundError is caught and this tool is
                        // skipped without adding an item.
                        PanelLoader.load(VideoCompositionToolPanel::class)
                        toolList.add(
                            ToolItem("imgly_tool_composition", composition.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_composition))
                        )
                        // Set only after the item was added, so a composition module that fails to
                        // load still lets the trim tool in.
                        hasComposition = true
                    } catch (e: NoClassDefFoundError) {
                    }
                }
                // The trim tool is only added when there is no composition tool
                if (hasFeature(Feature.TRIM) && !hasComposition) {
                    try {
                        PanelLoader.load(VideoTrimToolPanel::class)
                        toolList.add(
                            ToolItem("imgly_tool_trim", trim.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_trim))
                        )
                    } catch (e: NoClassDefFoundError) {}
                }
                // The audio tool does not depend on composition or trim and is added whenever its
                // feature and module are present.
                if (hasFeature(Feature.AUDIO)) {
                    try {
                        PanelLoader.load(AudioOverlayOptionsToolPanel::class)
                        toolList.add(
                            ToolItem("imgly_tool_audio_overlay_options", audio.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_audio))
                        )
                    } catch (e: NoClassDefFoundError) {}
                }
            }
            // From here on the tools are added for every edition, each one gated by both its
            // license feature and whether its panel class loads.
            if (hasFeature(Feature.TRANSFORM)) {
                try {
                    PanelLoader.load(TransformToolPanel::class)
                    toolList.add(
                        ToolItem("imgly_tool_transform", transform.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_transform))
                    )
                } catch (e: NoClassDefFoundError) { }
            }
            // Filter follows transform, so with both present, transform comes first in the menu.
            if (hasFeature(Feature.FILTER)) {
                try {
                    PanelLoader.load(FilterToolPanel::class)
                    toolList.add(
                        ToolItem("imgly_tool_filter", filter.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_filter))
                    )
                } catch (e: NoClassDefFoundError) {}
            }
            if (hasFeature(Feature.ADJUSTMENTS)) {
                try {
                    PanelLoader.load(AdjustmentToolPanel::class)
                    toolList.add(
                        ToolItem("imgly_tool_adjustment", adjustment.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_adjustment))
                    )
                } catch (e: NoClassDefFoundError) {}
            }
            if (hasFeature(Feature.FOCUS)) {
                try {
                    PanelLoader.load(FocusToolPanel::class)
                    toolList.add(
                        ToolItem("imgly_tool_focus", focus.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_focus))
                    )
                } catch (e: NoClassDefFoundError) {}
            }
            // The sticker tool is stored under the id imgly_tool_sticker_selection, which is not
            // in singleToolAllowedIds, so a list holding only this tool never enters single tool
            // mode.
            if (hasFeature(Feature.STICKER)) {
                try {
                    PanelLoader.load(StickerToolPanel::class)
                    toolList.add(
                        ToolItem(
                            "imgly_tool_sticker_selection", sticker.StringResources.toolTitle,
                            ImageSource.create(DrawableResources.imgly_icon_tool_sticker)
                        )
                    )
                } catch (e: NoClassDefFoundError) {}
            }
            // Text and text design are separate entries, each gated by its own feature.
            if (hasFeature(Feature.TEXT)) {
                try {
                    PanelLoader.load(TextToolPanel::class)
                    toolList.add(
                        ToolItem("imgly_tool_text", text.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_text))
                    )
                } catch (e: NoClassDefFoundError) {}
            }
            if (hasFeature(Feature.TEXT_DESIGN)) {
                try {
                    PanelLoader.load(TextDesignToolPanel::class)
                    toolList.add(
                        ToolItem("imgly_tool_text_design", textdesign.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_text_design))
                    )
                } catch (e: NoClassDefFoundError) {}
            }
            // Overlay is one of the ids allowed in single tool mode.
            if (hasFeature(Feature.OVERLAY)) {
                try {
                    PanelLoader.load(OverlayToolPanel::class)
                    toolList.add(
                        ToolItem("imgly_tool_overlay", overlay.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_overlay))
                    )
                } catch (e: NoClassDefFoundError) {}
            }
            // Frame is not in singleToolAllowedIds.
            if (hasFeature(Feature.FRAME)) {
                try {
                    PanelLoader.load(FrameOptionToolPanel::class)
                    toolList.add(
                        ToolItem("imgly_tool_frame", frame.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_frame))
                    )
                } catch (e: NoClassDefFoundError) {}
            }
            // Brush is the last default tool, so it ends the menu whenever it is present.
            if (hasFeature(Feature.BRUSH)) {
                try {
                    PanelLoader.load(BrushToolPanel::class)
                    toolList.add(
                        ToolItem("imgly_tool_brush", brush.StringResources.toolTitle, ImageSource.create(DrawableResources.imgly_icon_tool_brush))
                    )
                } catch (e: NoClassDefFoundError) {}
            }
        }

        // Runs after the list is complete, so single tool mode is decided against the final tool
        // list.
        updateSelectedTool()
    }

    /**
     * Writes the result into the UiStateMenu state model obtained through getStateModel.
     */
    private fun updateSelectedTool() {
        // For example, with singleToolUse true and a list holding only imgly_tool_filter, the
        // selected tool becomes imgly_tool_filter. A list holding only imgly_tool_text, or holding
        // two tools, gives null. Because isSingleToolMode checks the size before calling first(),
        // first() is reached only when the list has exactly one item.
        getStateModel(UiStateMenu::class).selectedTool =
            if (isSingleToolMode) toolList.first().id else null

        if (initialTool != null) {
            Log.w("IMG.LY", "Initial tool is ignored while in single tool mode")
        }
    }

    /**
     * Always returns false for these settings.
     */
    override fun isPreview(): Boolean = false

    /**
     * Returns true if single tool use is enabled and the only tool supports it.
     */
    val isSingleToolMode: Boolean
        get() = singleToolUse && toolList.size == 1 && singleToolAllowedIds.contains(toolList.first().id)

    /** @suppress */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()
}
