package ly.img.android.pesdk.backend.model.state

import features.Feature
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import sdk.Edition

/** Test only: a video editor's settings that hold every feature, to test behind the licence check. */
class LicensedSettingsList : SettingsList(Edition.VESDK) {
  override fun hasFeature(feature: Feature) = true
}
