package resources

/** Views of the sticker options panel. */
object ResourceIds {
  @JvmField val seekBar = R.id.seekBar
  @JvmField val quickOptionList = R.id.quickOptionList
}
