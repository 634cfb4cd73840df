package sdk

import features.Feature

/** The product a SettingsList is made for: the photo editor or the video editor. */
enum class Edition {
  PESDK, VESDK;

  /**
   * The licence check behind every feature question. A feature is available only under a licence
   * loaded for this edition; none loads here, so every feature is refused.
   */
  fun hasFeature(feature: Feature): Boolean = false
}
