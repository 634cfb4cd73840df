/*
 * Drawable ids of the text design quick option icons.
 */
package resources

object Icons {
  @JvmField val quickOption = R.drawable.textdesign_icon_quick_option
  @JvmField val actionThree = R.drawable.textdesign_icon_action_three
  @JvmField val actionFour = R.drawable.textdesign_icon_action_four
}
