/*
 * String ids of the text tool labels.
 */
package resources

object StringResources {
  @JvmField val pesdk_text_fontSelection_title_name = R.string.pesdk_text_fontSelection_title_name
  @JvmField val colorHeaderTitle = R.string.FAVORITE_LIST_HEADER
}
