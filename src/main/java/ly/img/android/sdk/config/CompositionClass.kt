/*
 * Configuration of the video composition tool: whether clips can be added.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigComposition

/**
 * @hide
 */
class CompositionClass {
  var personalVideoClips: Boolean? = null

  fun applyOn(settingsList: SettingsList) {
    personalVideoClips?.let { settingsList.getSettingsModel<UiConfigComposition>().allowAddVideoClips = it }
  }
}
