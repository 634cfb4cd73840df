/*
 * Configuration of the export: the file name of the result.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * @hide
 */
class Export {
  var filename: String? = null

  fun applyOn(settingsList: SettingsList) {
    filename?.let { settingsList.getSettingsModel<SaveSettings>().fileName = it }
  }
}
