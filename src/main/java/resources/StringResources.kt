/*
 * String ids of the text tool labels.
 */
package resources

object StringResources {
  @JvmField val pesdk_text_fontSelection_title_name = R.string.pesdk_text_fontSelection_title_name
  /**
   * colorHeaderTitle reuses FAVORITE_LIST_HEADER, the string ColorIds exposes as
   * FAVORITE_LIST_HEADER and header.
   */
  @JvmField val colorHeaderTitle = R.string.FAVORITE_LIST_HEADER
  /**
   * titleAdd to titleToFront each take the string named like the field.
   */
  @JvmField val titleAdd = R.string.titleAdd
  @JvmField val titleDelete = R.string.titleDelete
  @JvmField val titleFlip = R.string.titleFlip
  @JvmField val titleToFront = R.string.titleToFront
  @JvmField val BackgroundRemovalTitle = R.string.BackgroundRemovalTitle
}
