package resources

/** Views of the text options panel. */
object PanelIds {
  @JvmField val quickOptionList = R.id.quickOptionList
}
