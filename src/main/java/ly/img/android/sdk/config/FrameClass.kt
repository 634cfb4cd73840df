/*
 * Configuration of the frame tool. The configuration names no field for it, so applying it leaves
 * the tool's settings (FrameSettings and UiConfigFrame) as they are.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * @hide
 */
class FrameClass {
  fun applyOn(settingsList: SettingsList) {
  }
}
