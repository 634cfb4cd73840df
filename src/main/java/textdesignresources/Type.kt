/*
 * String ids of the text design names.
 */
package textdesignresources

import resources.R

/**
 * Fields from textDesignOne to textDesignSixteen each hold the string of their own name.
 */
object Type {
  /**
   * quickOption is the one entry named unlike its resource, textdesign_quick_option.
   */
  @JvmField val quickOption = R.string.textdesign_quick_option
  /**
   * Previews uses these same field names for the matching preview drawables.
   */
  @JvmField val textDesignOne = R.string.textDesignOne
  @JvmField val textDesignTwo = R.string.textDesignTwo
  @JvmField val textDesignThree = R.string.textDesignThree
  @JvmField val textDesignFour = R.string.textDesignFour
  @JvmField val textDesignFive = R.string.textDesignFive
  @JvmField val textDesignSix = R.string.textDesignSix
  @JvmField val textDesignSeven = R.string.textDesignSeven
  @JvmField val textDesignEight = R.string.textDesignEight
  @JvmField val textDesignNine = R.string.textDesignNine
  @JvmField val textDesignTen = R.string.textDesignTen
  @JvmField val textDesignEleven = R.string.textDesignEleven
  @JvmField val textDesignTwelve = R.string.textDesignTwelve
  @JvmField val textDesignThirteen = R.string.textDesignThirteen
  @JvmField val textDesignFourteen = R.string.textDesignFourteen
  @JvmField val textDesignFifteen = R.string.textDesignFifteen
  @JvmField val textDesignSixteen = R.string.textDesignSixteen
}
