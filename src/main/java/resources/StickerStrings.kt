package resources

/** Strings of the stickers. */
object StickerStrings {
  /** Shown while the weather is not known. */
  @JvmField
  val weatherPlaceholder = R.string.pesdk_sticker_weather_placeholder
}
