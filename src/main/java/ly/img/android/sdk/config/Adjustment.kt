/*
 * Configuration of the adjustment tool. The values of ColorAdjustmentSettings are not named by any
 * field of the configuration, so applying it leaves them as they are.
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
