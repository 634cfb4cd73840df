/*
 * Configuration of the transform tool: whether the free crop ratio is offered.
 */
package ly.img.android.sdk.config

import assets.CropAspectAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * @hide
 */
class Transform {
  var allowFreeCrop: Boolean? = null

  fun applyOn(settingsList: SettingsList) {
    val aspects = settingsList.config.getAssetList(CropAspectAsset::class.java)
    when (allowFreeCrop) {
      true -> aspects.add(CropAspectAsset.FREE_CROP)
      false -> aspects.remove(CropAspectAsset.FREE_CROP.id)
      null -> {}
    }
  }
}
