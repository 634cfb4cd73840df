/*
 * Starts the probe of the source on a LoadState target once the editor is ready and whenever the
 * source changes; LoadState itself skips it while the editor is not ready or a probe is pending.
 */
package ly.img.android.pesdk.backend.model.state;

import events.OperationCalls;
import events.SaveLocation;

import java.util.HashMap;
import java.util.Map;

public class LoadStateCalls implements OperationCalls {

  /**
   * Both events are keyed here to the same update, and the other two maps stay empty.
   */
  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();
  /**
   * Set once in the static block; getInitCall returns the same instance to every caller.
   */
  private static Call initCall;

  static {
    // Readiness also starts the probe, so a source set before the editor was ready still gets
    // probed once it is.
    synchronyCalls.put("EditorShowState.IS_READY", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        LoadStateCalls.update(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    synchronyCalls.put("LoadSettings.SOURCE", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        LoadStateCalls.update(subjectOrigin, targetOrigin, logWasRestored);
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
    // The cast throws ClassCastException unless the target is a LoadState.
    LoadState target = (LoadState) targetOrigin;

    // Only EditorShowState is looked up and passed; the restore flag is not read.
    target.startSourceInfoLoad(subjectOrigin.getState(EditorShowState.class));
  }

  private static void initUpdate(SaveLocation subjectOrigin, Object targetOrigin, boolean applySnapshot) {
    // Events held before the target registered are applied once.
    if (subjectOrigin.contains("EditorShowState.IS_READY") || subjectOrigin.contains("LoadSettings.SOURCE")) {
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
    // Returns the shared static map itself, not a copy, so a change made through it affects every
    // instance.
    return synchronyCalls;
  }

  @Override
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
