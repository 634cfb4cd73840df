package filters

import filter.FilterModel

/** A filter that maps the image's brightness from [darkColor] to [lightColor]. */
class DuoToneFilter(id: String, val darkColor: Int, val lightColor: Int, intensity: Float = 1f) : FilterModel(id, intensity) {

  override fun hasIntensity(): Boolean = true
}
