/*
 * The source a sticker category comes from when it is not a bundled pack, such as a sticker
 * service. No such service is part of the library, so it has nothing to configure yet.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.panels.item.AssetItem

/**
 * @hide
 */
class StickerProvider {
  fun applyOn(settingsList: SettingsList, category: AssetItem?) {
  }
}
