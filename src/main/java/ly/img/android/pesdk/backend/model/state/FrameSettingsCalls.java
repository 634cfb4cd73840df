/*
 * Swaps the frame of a FrameSettings target for one that fits the crop whenever the crop aspect
 * changes.
 */
package ly.img.android.pesdk.backend.model.state;

import events.OperationCalls;
import events.SaveLocation;

import java.util.HashMap;
import java.util.Map;

public class FrameSettingsCalls implements OperationCalls {

  /**
   * Holds the only registered call. The main-thread and worker-thread maps stay empty, so the
   * frame update runs only through this map.
   */
  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();
  /**
   * Set once in the static block below and shared by every instance through getInitCall.
   */
  private static Call initCall;

  static {
    synchronyCalls.put("TransformSettings.ASPECT", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        FrameSettingsCalls.update(subjectOrigin, targetOrigin, logWasRestored);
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
    // The target must be a FrameSettings; any other object makes this cast throw
    // ClassCastException.
    FrameSettings target = (FrameSettings) targetOrigin;

    // Both states are looked up on the subject at call time, so the frame fits the crop aspect as
    // it is now. The restore flag is passed in but not read.
    target.updateFrameForTransform(subjectOrigin.getState(TransformSettings.class), subjectOrigin.getState(AssetConfig.class));
  }

  /**
   * The third parameter, called logWasRestored elsewhere, is only handed on to update.
   */
  private static void initUpdate(SaveLocation subjectOrigin, Object targetOrigin, boolean applySnapshot) {
    // Events held before the target registered are applied once.
    if (subjectOrigin.contains("TransformSettings.ASPECT")) {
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
    return synchronyCalls;
  }

  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
