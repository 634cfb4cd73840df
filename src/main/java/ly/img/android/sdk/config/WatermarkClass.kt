/*
 * Configuration of the watermark: its image, size, inset and alignment.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * @hide
 */
class WatermarkClass {
  var watermarkURI: ConfigUri? = null
  /**
   * Size and inset are copied as given, with no range check here.
   */
  var size: Float? = null
  var inset: Float? = null
  var alignment: WatermarkSettings.Alignment? = null

  /**
   * Each field left null keeps its current WatermarkSettings value, so a configuration changes
   * only what it names. A ConfigUri whose uri is null also leaves the image unchanged.
   */
  fun applyOn(settingsList: SettingsList) {
    val watermarkSettings = settingsList.getSettingsModel<WatermarkSettings>()
    watermarkURI?.uri?.let { watermarkSettings.image = ImageSource.create(it) }
    size?.let { watermarkSettings.size = it }
    inset?.let { watermarkSettings.inset = it }
    alignment?.let { watermarkSettings.alignment = it }
  }
}
