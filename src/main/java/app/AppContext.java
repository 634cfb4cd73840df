package app;

import android.content.Context;

/** The running app's Context, for code that has none at hand; set when the first ImgLyActivity is created. */
public class AppContext {
  public static Context context;

  public static Context getContext() {
    return context;
  }

  /** The running application, whether or not an editor screen was created. */
  public static Context getAppContext() {
    try {
      return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
