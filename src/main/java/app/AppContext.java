package app;

import android.content.Context;
import android.content.res.Resources;

/** The running app's Context, for code that has none at hand; set when the first ImgLyActivity is created. */
public class AppContext {
  public static Context context;

  public static Context getContext() {
    return context;
  }

  /** The resources of the running app, for code that has no Context at hand. */
  public static Resources getAppResources() {
    return Resources.getSystem();
  }

  /** The running application, also where no ImgLyActivity has set one (the serializer's FileMapper reads it). */
  public static Context getAppContext() {
    try {
      return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
