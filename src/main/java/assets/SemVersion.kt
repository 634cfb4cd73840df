package assets

/** A version "major.minor.patch", ordered by its parts. */
class SemVersion(val major: Int, val minor: Int, val patch: Int) : Comparable<SemVersion> {
  override fun compareTo(other: SemVersion): Int = compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })

  override fun toString(): String = "$major.$minor.$patch"

  companion object {
    /** "3.5.0" or a shorter "3.5"; missing parts are 0. */
    @JvmStatic
    fun parse(value: String): SemVersion = value.split(".").map { it.trim().toInt() }.let {
      SemVersion(it[0], it.getOrElse(1) { 0 }, it.getOrElse(2) { 0 })
    }
  }
}
