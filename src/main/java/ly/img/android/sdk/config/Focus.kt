/*
 * Configuration of the focus tool. The configuration names no field for it, so applying it leaves
 * the tool's settings (FocusSettings and UiConfigFocus) as they are.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * @hide
 */
class Focus {
  fun applyOn(settingsList: SettingsList) {
  }
}
