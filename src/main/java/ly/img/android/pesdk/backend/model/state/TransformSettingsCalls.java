/*
 * Hands the probed source to a TransformSettings target, so that the crop learns the image size
 * without any caller doing it by hand.
 */
package ly.img.android.pesdk.backend.model.state;

import events.OperationCalls;
import events.SaveLocation;

import java.util.HashMap;
import java.util.Map;

public class TransformSettingsCalls implements OperationCalls {

  /**
   * Only this map is filled: the source-info event is keyed to update, and the main-thread and
   * worker-thread maps stay empty.
   */
  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();
  /**
   * Set once in the static block and returned by getInitCall to every caller.
   */
  private static Call initCall;

  static {
    synchronyCalls.put("LoadState.SOURCE_INFO", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        TransformSettingsCalls.update(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    initCall = new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        initUpdate(subjectOrigin, targetOrigin, logWasRestored);
      }
    };
  }

  private static void update(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    // The cast throws ClassCastException unless the registered target is a TransformSettings.
    TransformSettings target = (TransformSettings) targetOrigin;

    // The LoadState is fetched from the subject at call time and handed whole to onImageLoaded;
    // the restore flag is not read.
    target.onImageLoaded(subjectOrigin.getState(LoadState.class));
  }

  /**
   * If no source-info event is held, nothing happens here, and the target waits for the next
   * dispatch of one.
   */
  private static void initUpdate(SaveLocation subjectOrigin, Object targetOrigin, boolean applySnapshot) {
    // Events held before the target registered are applied once.
    if (subjectOrigin.contains("LoadState.SOURCE_INFO")) {
      update(subjectOrigin, targetOrigin, applySnapshot);
    }
  }

  @Override
  public Call getInitCall() {
    return initCall;
  }

  @Override
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  public Map<String, Call> getSynchronyCalls() {
    // Returns the static map itself, which every instance shares and which is not copied.
    return synchronyCalls;
  }

  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
