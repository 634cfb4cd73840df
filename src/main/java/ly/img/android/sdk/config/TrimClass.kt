/*
 * Configuration of the trim tool: the shortest and longest video, in seconds.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * @hide
 */
class TrimClass {
  var minimumDuration: Double? = null
  var maximumDuration: Double? = null

  fun applyOn(settingsList: SettingsList) {
    val trimSettings = settingsList.getSettingsModel<TrimSettings>()
    minimumDuration?.let { trimSettings.setMinimalVideoLength((it * 1e9).toLong()) }
    maximumDuration?.let { trimSettings.setMaximumVideoLength((it * 1e9).toLong()) }
  }
}
