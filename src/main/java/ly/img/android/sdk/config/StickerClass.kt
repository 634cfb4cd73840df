/*
 * Turns a configuration object with nullable fields into sticker settings on a settings list.
 * applyOn first gathers the categories and items offered by each sticker-pack provider, skipping
 * any provider whose classes fail to load. It then rewrites only the settings whose matching field
 * is non-null: the color list, the default tint option, the action and canvas-action lists, and
 * the category list. Configured categories and items are matched by identifier against the
 * gathered provider data, and unmatched items are registered as new StickerConfig assets. A
 * NoClassDefFoundError anywhere stops the rest silently, and settings already written stay in
 * place.
 */
package ly.img.android.sdk.config

import android.util.Log
import asset.ColorSource
import assets.StickerConfig
import assets.StickerConfig.TintOptions
import core.DefaultImages
import sdk.Edition
import datasource.DataSourceList
import firststickerpack.FirstStickerPackProvider
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.PersonalStickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.AssetItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.BackgroundRemovalItem
import ly.img.android.pesdk.ui.panels.item.ItemPanelBuilder
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.ColorPreviewActionItem
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ButtonItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import secondstickerpack.SecondStickerPackProvider
import stickerdefaults.StickerPackDefaults
import resources.StringResources
import thirdstickerpack.ThirdStickerPackProvider
import resources.ColorIds
import resources.DrawableResources

/**
 * Each field starts as null, and null means applyOn leaves the matching setting untouched; a
 * non-null value, even an empty array, replaces it.
 */
internal class StickerClass {
    var colors: Array<ColorPalette>? = null
    var categories: Array<StickerCategoryClass>? = null
    var actions: Array<StickerAction>? = null
    var canvasActions: Array<StickerCanvasAction>? = null
    /**
     * Only true adds PersonalStickerCategoryItem() at the front of the category list; null and
     * false behave alike.
     */
    var personalStickers: Boolean? = null
    /**
     * SOLID and COLORIZED map here to the *_TINT options, while an item's own tintMode maps them
     * to the *_STICKER options.
     */
    var defaultPersonalStickerTintMode: TintMode? = null

    @Suppress("LongMethod", "NestedBlockDepth", "ComplexCondition", "ComplexMethod")
    fun applyOn(settingsList: SettingsList) {
        try {
            // categories holds every category a provider offers and serves as the lookup table for
            // configured identifiers; stickers holds only the ones shown when no categories are
            // configured.
            val categories = DataSourceList<AssetItem>()
            val stickers = DataSourceList<AssetItem>()

            // region Get all available categories

            // Packs whose module is missing at runtime are skipped
            try {
                categories.add(FirstStickerPackProvider.getStickerCategory())
                stickers.add(FirstStickerPackProvider.getStickerCategory())
            } catch (ignore: NoClassDefFoundError) {
            }
            try {
                categories.add(SecondStickerPackProvider.getStickerCategory())
                stickers.add(SecondStickerPackProvider.getStickerCategory())
            } catch (ignore: NoClassDefFoundError) {
            }
            try {
                categories.add(ThirdStickerPackProvider.getStickerCategory())
                // The third pack's category can always be looked up, but is shown by default only
                // when the edition is Edition.VESDK.
                if (settingsList.edition == Edition.VESDK) {
                    stickers.add(ThirdStickerPackProvider.getStickerCategory())
                }
            } catch (ignore: NoClassDefFoundError) {
            }
            try {
                // The defaults category is added for lookup only and never appears in the default
                // list.
                categories.add(StickerPackDefaults())
            } catch (ignore: NoClassDefFoundError) {
            }
            // endregion

            // region Get all sticker items of all packs

            val stickerItems = DataSourceList<StickerItem>()

            // Item lookups in the configured-category branch search only these three packs.
            try {
                stickerItems.addAll(FirstStickerPackProvider.getStickerPack())
            } catch (ignore: NoClassDefFoundError) {
            }
            try {
                stickerItems.addAll(SecondStickerPackProvider.getStickerPack())
            } catch (ignore: NoClassDefFoundError) {
            }
            try {
                stickerItems.addAll(ThirdStickerPackProvider.getStickerPack())
            } catch (ignore: NoClassDefFoundError) {
            }
            // endregion

            val stickerModel = settingsList.getSettingsModel(UiConfigSticker::class.java)
            // region Colors
            val colors = colors
            // The colorList is cleared and refilled: one ColorHeaderItem first, then one
            // ColorItem per palette entry in array order, so an empty array leaves only the header.
            if (colors != null) {
                stickerModel.colorList.apply {
                    this.clear()

                    this += ColorHeaderItem(ColorIds.header)

                    for (color in colors) {
                        // This throws past applyOn, since only NoClassDefFoundError is caught; at
                        // that point the list is already cleared and partly filled.
                        val value = color.color?.value ?: throw RuntimeException("Sticker color value is not defined")

                        this += ColorItem(
                            color.name,
                            ColorSource(value)
                        )
                    }
                }
            }
            // endregion

            // region DefaultPersonalStickerTintMode
            val defaultPersonalStickerTintMode = this.defaultPersonalStickerTintMode
            if (defaultPersonalStickerTintMode != null) {
                // Used as an expression, this when must cover every TintMode constant, so a new
                // constant must be mapped here before the code compiles.
                StickerConfig.defaultTintOption = when (defaultPersonalStickerTintMode) {
                    TintMode.NONE -> TintOptions.NO_OPTIONS
                    TintMode.SOLID -> TintOptions.SOLID_STICKER
                    TintMode.COLORIZED -> TintOptions.COLORIZED_STICKER
                    TintMode.ADJUSTMENTS -> TintOptions.ADJUSTMENT_OPTIONS
                }
            }
            // endregion

            // region Actions
            val actions = actions
            if (actions != null) {
                // Entries are appended in the given order, and duplicates are not filtered, so a
                // repeated action adds its items again.
                stickerModel.getOptions().apply {
                    this.clear()

                    for (stickerAction in actions) {
                        when (stickerAction) {
                            StickerAction.BRIGHTNESS -> this += ActionItem(12, R.string.adjustment_brightness)
                            // COLOR is the only action that adds two items,
                            // ColorPreviewActionItem(2, 0) then ColorPreviewActionItem(1, 0), in
                            // that order.
                            StickerAction.COLOR -> {
                                this += ColorPreviewActionItem(2, 0)
                                this += ColorPreviewActionItem(1, 0)
                            }
                            StickerAction.CONTRAST -> this += ActionItem(10, R.string.adjustment_contrast)
                            StickerAction.OPACITY -> this += ActionItem(13, R.string.option_opacity)
                            StickerAction.REPLACE -> this += ActionItem(14, R.string.option_replace)
                            StickerAction.SATURATION -> this += ActionItem(11, R.string.adjustment_saturation)
                            StickerAction.STRAIGHTEN -> this += ActionItem(5, R.string.option_straighten)
                            // REMOVE_BACKGROUND uses BackgroundRemovalItem with its own title and
                            // icon instead of ActionItem.
                            StickerAction.REMOVE_BACKGROUND -> {
                                this += BackgroundRemovalItem(
                                    15,
                                    StringResources.BackgroundRemovalTitle,
                                    DrawableResources.iconRemoveBackground
                                )
                            }
                            StickerAction.DURATION -> this += ActionItem(16, R.string.option_duration)
                        }
                    }
                }
            }
            // endregion

            // region CanvasActions

            val canvasActions = canvasActions
            if (canvasActions != null) {
                // Builds three groups in a fixed order, whatever the order of canvasActions.
                // takeIf yields null for an action that is not listed, and the inner filterNotNull
                // drops it, so a group can be empty but is still passed. For example,
                // canvasActions = [DELETE, REDO] gives the groups [delete], [] and [redo].
                ItemPanelBuilder.build(
                    list = stickerModel.getQuickOptions(),
                    groups = listOf(
                        listOf(
                            QuickOptionItem(
                                0,
                                StringResources.titleAdd,
                                ImageSource.create(DrawableResources.iconAdd)
                            ).takeIf { canvasActions.contains(StickerCanvasAction.ADD) },
                            QuickOptionItem(
                                7,
                                StringResources.titleDelete,
                                ImageSource.create(DrawableResources.iconDelete)
                            ).takeIf { canvasActions.contains(StickerCanvasAction.DELETE) }
                        ).filterNotNull(),
                        listOf(
                            QuickOptionItem(
                                3,
                                StringResources.titleFlip,
                                ImageSource.create(DrawableResources.iconHorizontalFlip)
                            ).takeIf { canvasActions.contains(StickerCanvasAction.FLIP) },
                            QuickOptionItem(
                                6,
                                StringResources.titleToFront,
                                ImageSource.create(DrawableResources.iconToFront)
                            ).takeIf { canvasActions.contains(StickerCanvasAction.BRINGTOFRONT) }
                        ).filterNotNull(),
                        listOf(
                            ButtonItem(
                                9,
                                DrawableResources.iconUndo,
                                false
                            ).takeIf { canvasActions.contains(StickerCanvasAction.UNDO) },
                            ButtonItem(
                                8,
                                DrawableResources.iconRedo,
                                false
                            ).takeIf { canvasActions.contains(StickerCanvasAction.REDO) }
                        ).filterNotNull()
                    ).filterNotNull()
                )
            }

            // endregion

            // region Stickers

            val allCategories = this.categories
            // With no configured categories, a copy of stickers goes to setCategoryList, with
            // PersonalStickerCategoryItem() in front when personalStickers is true.
            if (allCategories == null) {
                val stickerCategories = ArrayList<AssetItem>(stickers).apply {
                    if (personalStickers == true) {
                        add(0, PersonalStickerCategoryItem())
                    }
                }
                stickerModel.setCategoryList(
                    stickerCategories
                )
            } else {
                // config is used only for items that no provider knows; each one is registered
                // through putAssets(true, ...) before its StickerItem is built.
                val config = settingsList.config
                stickerModel.categoryList.apply {
                    this.clear()

                    if (personalStickers == true) {
                        this += PersonalStickerCategoryItem()
                    }

                    // Categories are appended in configured order. A category without an
                    // identifier throws after the earlier ones have already been added.
                    for (category in allCategories) {
                        val categoryIdentifier = category.identifier
                            ?: throw RuntimeException("Sticker category must have an identifier")

                        // categoryItem is null when no gathered category has this identifier, and
                        // both branches below handle that case.
                        val categoryItem = categories.findById(categoryIdentifier, true)

                        // The provider, if any, receives the matched entry, which may be null,
                        // before the configured name and thumbnail override it below.
                        category.provider?.applyOn(settingsList, categoryItem)

                        // allStickers is null only when the category has no items array; an empty
                        // array gives an empty list and takes the StickerCategoryItem branch.
                        val allStickers = category.items?.map { item ->
                            val stickerId = item.identifier
                                ?: throw RuntimeException("Sticker item must have an identifier")
                            val stickerItem = stickerItems.findById(stickerId)

                            // Overrides are written into the found item itself. When no item is
                            // found they are skipped here, and the same values are used to build
                            // the new StickerItem below.
                            item.name?.let { stickerItem?.name = it }
                            item.thumbnailURI?.uri?.let {
                                stickerItem?.thumbnailSource = ImageSource.create(it)
                            }

                            // A found item is reused; otherwise a new asset is built, and
                            // stickerURI must then be present or this throws.
                            return@map stickerItem
                                ?: run {
                                    val stickerSource = item.stickerURI?.uri?.let { ImageSource.create(it) }
                                        ?: throw RuntimeException("Sticker stickerURI is missing")
                                    config.putAssets(
                                        true,
                                        StickerConfig(
                                            stickerId,
                                            stickerSource,
                                            when (item.tintMode) {
                                                // A null tintMode falls back to NO_OPTIONS, not to
                                                // defaultPersonalStickerTintMode.
                                                TintMode.NONE, null -> TintOptions.NO_OPTIONS
                                                TintMode.SOLID -> TintOptions.SOLID_STICKER
                                                TintMode.COLORIZED -> TintOptions.COLORIZED_STICKER
                                                TintMode.ADJUSTMENTS -> TintOptions.ADJUSTMENT_OPTIONS
                                            }
                                        )
                                    )
                                    // The thumbnail falls back to the sticker image itself, so an
                                    // item with only a stickerURI shows that image as its
                                    // thumbnail.
                                    StickerItem(
                                        stickerId,
                                        item.name,
                                        item.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                            ?: item.stickerURI?.uri?.let { ImageSource.create(it) }
                                    )
                                }
                        }

                        // Without an items array, the category is kept only if a provider supplies
                        // it, with the configured name and thumbnail applied; otherwise it is
                        // logged and left out.
                        if (allStickers == null) {
                            if (categoryItem == null) {
                                Log.i(
                                    "ConfigLoader", "Does not found sticker category with id $categoryIdentifier"
                                )
                            } else {
                                category.thumbnailURI?.uri?.let {
                                    categoryItem.thumbnailSource = ImageSource.create(it)
                                }
                                category.name?.let {
                                    categoryItem.name = it
                                }
                                this += categoryItem
                            }
                        } else {
                            // The name prefers the configured one, then the matched entry's name.
                            // The thumbnail is tried in order: the category's thumbnailURI, the
                            // matched entry's thumbnail, the first item that has a thumbnailURI,
                            // then DefaultImages.DefaultThumbnail.
                            this += StickerCategoryItem(
                                categoryIdentifier,
                                category.name ?: categoryItem?.name,
                                category.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                    ?: categoryItem?.thumbnailSource
                                    ?: ImageSource.create(
                                        category.items?.firstOrNull { it.thumbnailURI?.uri != null }?.thumbnailURI?.uri
                                    )
                                    ?: ImageSource.create(DefaultImages.DefaultThumbnail),
                                allStickers
                            )
                        }
                    }
                }
            }

            // endregion
        } catch (ignore: NoClassDefFoundError) {
        }
    }
}
