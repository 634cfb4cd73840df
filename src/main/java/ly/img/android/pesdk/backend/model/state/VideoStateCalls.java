/*
 * Keeps a VideoState in step with the settings it depends on: a change of the trim range (start,
 * end, minimum or maximum length) updates the time range, and a new source clears the selected
 * video and the cached duration. The init call updates the time range once if the SaveLocation
 * already holds a trim event.
 */
package ly.img.android.pesdk.backend.model.state;

import events.OperationCalls;
import events.SaveLocation;

import java.util.HashMap;
import java.util.Map;

public class VideoStateCalls implements OperationCalls {

  private static final String[] TRIM_EVENTS = {
      "TrimSettings.START_TIME", "TrimSettings.END_TIME", "TrimSettings.MIN_TIME", "TrimSettings.MAX_TIME"
  };

  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();
  private static Call initCall;

  static {

    initCall = new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        applyHeldEvents(subjectOrigin, targetOrigin, logWasRestored);
      }
    };

    for (String event : TRIM_EVENTS) {
      synchronyCalls.put(event, new Call() {
        @Override
        public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
          updateTimeRange(subjectOrigin, targetOrigin, logWasRestored);
        }
      });
    }

    synchronyCalls.put("LoadSettings.SOURCE", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        clearSelectedVideo(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

  }


  private static void updateTimeRange(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    VideoState target = (VideoState) targetOrigin;

    target.updateTimeRange();
  }

  private static void clearSelectedVideo(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    VideoState target = (VideoState) targetOrigin;

    target.clearSelectedVideo();
  }

  private static void applyHeldEvents(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    VideoState target = (VideoState) targetOrigin;

    for (String event : TRIM_EVENTS) {
      if (subjectOrigin.contains(event)) {
        target.updateTimeRange();
        return;
      }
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
