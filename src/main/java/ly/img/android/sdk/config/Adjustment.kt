/*
 * Configuration of the adjustment tool. The library holds no setting of this tool that a configuration could
 * change, so applying it leaves everything as it is.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * @hide
 */
class Adjustment {
  fun applyOn(settingsList: SettingsList) {
  }
}
