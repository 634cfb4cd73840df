package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import stickers.WeatherProvider;

/** What the smart stickers are given by the app: the weather provider (none: the sticker shows an error). */
public class SmartStickerConfig extends ImglyState {
  private WeatherProvider weatherProvider;

  public WeatherProvider getWeatherProvider() {
    return weatherProvider;
  }

  public void setWeatherProvider(WeatherProvider weatherProvider) {
    this.weatherProvider = weatherProvider;
  }
}
