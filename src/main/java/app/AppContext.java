package app;

import android.content.Context;

/** The running app's Context, for code that has none at hand; set when the first ImgLyActivity is created. */
public class AppContext {
  public static Context context;

  public static Context getContext() {
    return context;
  }
}
