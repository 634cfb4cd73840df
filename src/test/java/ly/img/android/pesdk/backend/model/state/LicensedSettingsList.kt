package ly.img.android.pesdk.backend.model.state

import features.Feature
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import sdk.Edition

/** Test only: settings that hold every feature, so that tests stand behind the licence check. */
open class LicensedSettingsList(edition: Edition = Edition.PESDK) : SettingsList(edition) {
  override fun hasFeature(feature: Feature) = true
}
