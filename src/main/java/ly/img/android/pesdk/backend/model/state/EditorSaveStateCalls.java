/*
 * Binds the saver's done event to its EditorSaveState target: when the image saver has written
 * the output file, the export is finished. The main-thread and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.model.state;

import events.OperationCalls;
import events.SaveLocation;

import java.util.HashMap;
import java.util.Map;

public class EditorSaveStateCalls implements OperationCalls {

  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();

  static {
    synchronyCalls.put("ImageSaver.DONE", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        ((EditorSaveState) targetOrigin).finishExport();
      }
    });
  }

  @Override
  public Call getInitCall() {
    return null;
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
