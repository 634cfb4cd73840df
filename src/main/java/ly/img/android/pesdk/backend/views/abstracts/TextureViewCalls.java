/*
 * Reacts to the editor's resume event on an ImgLyUITextureView target by calling its
 * onEditorResume. A live RESUME goes through the synchrony map. The init call resumes the view if
 * the SaveLocation already holds RESUME. The maps and the init call are static and shared by every
 * instance, and the main-thread and worker-thread maps stay empty.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import events.OperationCalls;
import events.SaveLocation;

import java.util.HashMap;
import java.util.Map;

public class TextureViewCalls implements OperationCalls {

  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();
  private static Call initCall;

  static {
    // Unlike the ground's resume handler, this one ignores logWasRestored and resumes on every
    // RESUME.
    synchronyCalls.put("EditorShowState.RESUME", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        TextureViewCalls.onResume(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    initCall = new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        initResume(subjectOrigin, targetOrigin, logWasRestored);
      }
    };

  }

  private static void onResume(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    // The cast throws ClassCastException if the target is not an ImgLyUITextureView.
    ImgLyUITextureView targetView = (ImgLyUITextureView) targetOrigin;

    targetView.onEditorResume();

  }

  private static void initResume(SaveLocation subjectOrigin, Object targetOrigin, boolean applySnapshot) {
    ImgLyUITextureView targetView = (ImgLyUITextureView) targetOrigin;

    // A SaveLocation without RESUME leaves the view untouched.
    if (subjectOrigin.contains("EditorShowState.RESUME")) {
      targetView.onEditorResume();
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
