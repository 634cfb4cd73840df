/*
 * Configuration of the filter tool. Its settings (the list of UiConfigFilter, the filter and
 * intensity of FilterSettings) are not named by any field of the configuration, so applying it
 * leaves them as they are.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * @hide
 */
class FilterClass {
  fun applyOn(settingsList: SettingsList) {
  }
}
