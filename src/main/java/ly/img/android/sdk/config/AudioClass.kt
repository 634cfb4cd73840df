/*
 * Configuration of the audio tool. The library holds no setting of this tool that a configuration could
 * change, so applying it leaves everything as it is.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * @hide
 */
class AudioClass {
  fun applyOn(settingsList: SettingsList) {
  }
}
