package stickers

/** Tells the weather sticker the current temperature; the app hands one to SmartStickerConfig. */
interface WeatherProvider {

  fun getTemperature(): Float

  fun getTemperatureUnit(): TemperatureUnit

  enum class TemperatureUnit {
    Fahrenheit, Celsius, Kelvin
  }
}
