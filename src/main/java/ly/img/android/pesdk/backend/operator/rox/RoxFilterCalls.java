/*
 * Binds event names to reactions on a RoxFilterOperation target: a change to the filter or to its
 * intensity flags the operation as dirty. The maps and the init call are static, so every instance
 * hands out the same shared objects. Live changes arrive through the synchrony map. The init call
 * checks a SaveLocation for either event and applies the same flag once, bringing the target in
 * line with events the SaveLocation already holds. The main-thread and worker-thread maps stay
 * empty.
 */
package ly.img.android.pesdk.backend.operator.rox;

import events.OperationCalls;
import events.SaveLocation;

import java.util.HashMap;
import java.util.Map;

public class RoxFilterCalls implements OperationCalls {

  /**
   * Keyed by the exact event string; an event with no key here gets no reaction from this class.
   */
  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();
  private static Call initCall;

  static {

    initCall = new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        markDirtyIfChanged(subjectOrigin, targetOrigin, logWasRestored);
      }
    };

    synchronyCalls.put("FilterSettings.FILTER", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        markFilterDirty(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    synchronyCalls.put("FilterSettings.INTENSITY", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        markIntensityDirty(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

  }


  private static void markFilterDirty(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    // The cast throws ClassCastException if the target is not a RoxFilterOperation, as in the
    // other handlers here.
    RoxFilterOperation target = (RoxFilterOperation) targetOrigin;

    target.flagAsDirty();
  }

  private static void markIntensityDirty(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    RoxFilterOperation target = (RoxFilterOperation) targetOrigin;

    target.flagAsDirty();
  }

  private static void markDirtyIfChanged(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    RoxFilterOperation target = (RoxFilterOperation) targetOrigin;

    // A SaveLocation that holds neither event leaves the target untouched.
    if (subjectOrigin.contains("FilterSettings.FILTER") || subjectOrigin.contains("FilterSettings.INTENSITY")) {
      target.flagAsDirty();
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
    // Returns the static map itself, not a copy, so every caller shares it.
    return synchronyCalls;
  }

  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
