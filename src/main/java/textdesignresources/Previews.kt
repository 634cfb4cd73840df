/*
 * Drawable ids of the text design previews.
 */
package textdesignresources

import resources.R

/**
 * Sixteen preview drawable ids, one per text design from One to Sixteen; each field holds the
 * drawable of its own name.
 */
object Previews {
  /**
   * Type keeps the matching name string ids under the same field names, so a design's preview and
   * its name share a field name.
   */
  @JvmField val textDesignOne = R.drawable.textDesignOne
  @JvmField val textDesignTwo = R.drawable.textDesignTwo
  @JvmField val textDesignThree = R.drawable.textDesignThree
  @JvmField val textDesignFour = R.drawable.textDesignFour
  @JvmField val textDesignFive = R.drawable.textDesignFive
  @JvmField val textDesignSix = R.drawable.textDesignSix
  @JvmField val textDesignSeven = R.drawable.textDesignSeven
  @JvmField val textDesignEight = R.drawable.textDesignEight
  @JvmField val textDesignNine = R.drawable.textDesignNine
  @JvmField val textDesignTen = R.drawable.textDesignTen
  @JvmField val textDesignEleven = R.drawable.textDesignEleven
  @JvmField val textDesignTwelve = R.drawable.textDesignTwelve
  @JvmField val textDesignThirteen = R.drawable.textDesignThirteen
  @JvmField val textDesignFourteen = R.drawable.textDesignFourteen
  @JvmField val textDesignFifteen = R.drawable.textDesignFifteen
  @JvmField val textDesignSixteen = R.drawable.textDesignSixteen
}
