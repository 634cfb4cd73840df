package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Runs its listener on the main thread once a scheduled time has passed; scheduling again restarts the countdown. */
public class AutoHideHandler<T> {
  private final T target;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private Function0<Unit> listener;
  private final Runnable hide = new Runnable() {
    @Override
    public void run() {
      if (listener != null) listener.invoke();
    }
  };

  public AutoHideHandler(T target) {
    this.target = target;
  }

  public AutoHideHandler<T> setListener(Function0<Unit> listener) {
    this.listener = listener;
    return this;
  }

  public void scheduleHide(int delayInMs) {
    handler.removeCallbacks(hide);
    handler.postDelayed(hide, delayInMs);
  }
}
