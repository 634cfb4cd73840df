/*
 * Connects editor events to a GlGround, which every reaction takes as its target. Two tables carry
 * live events. Synchrony calls mostly request a preview render or pass state objects read from the
 * SaveLocation, and main-thread calls act on the view on the UI thread. The init call replays in
 * one pass every event a SaveLocation already holds; its branches that act on the view are posted
 * through ThreadUtils.runOnMainThread, matching the main-thread table. Pause and resume are never
 * replayed, and live they react only when the log was not restored.
 */
package ly.img.android.pesdk.backend.views;

import events.OperationCalls;
import events.SaveLocation;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

public class GroundStateCalls implements OperationCalls {

  /**
   * Keys must match the event strings exactly, and the init call tests the same strings, so
   * renaming one means changing both places.
   */
  private static final HashMap<String, Call> synchronyCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> mainThreadCalls = new HashMap<String, Call>();
  private static final HashMap<String, Call> workerThreadCalls = new HashMap<String, Call>();
  private static Call initCall;

  static {
    initCall = new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        applyInitialState(subjectOrigin, targetOrigin, logWasRestored);
      }
    };

    // onPause calls onEditorPause only when logWasRestored is false, so restoring a log does not
    // pause the ground.
    synchronyCalls.put("EditorShowState.PAUSE", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        GroundStateCalls.onPause(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    synchronyCalls.put("EditorShowState.PREVIEW_DIRTY", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        GroundStateCalls.onPreviewDirty(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    synchronyCalls.put("EditorShowState.RESUME", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        GroundStateCalls.onResume(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    // TRANSFORMATION has an entry in both tables: this one only requests a preview render, while
    // the main-thread entry passes the EditorShowState to the ground.
    synchronyCalls.put("EditorShowState.TRANSFORMATION", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        GroundStateCalls.onTransformationChanged(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    synchronyCalls.put("LayerListSettings.BACKGROUND_COLOR", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        onBackgroundColorChanged(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    synchronyCalls.put("LayerListSettings.LAYER_LIST", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        onLayerListChanged(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    synchronyCalls.put("LayerListSettings.PREVIEW_DIRTY", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        onLayerPreviewDirty(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    synchronyCalls.put("LoadState.SOURCE_INFO", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        onSourceInfoChanged(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    synchronyCalls.put("TransformSettings.CROP_RECT_TRANSLATE", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
        onCropRectTranslate(subjectOrigin, targetOrigin, logWasRestored);
      }
    });

    // These entries mirror the init-call branches that are posted to the main thread: preview
    // ready, stage overlap, transformation and UI overlay invalidation.
    mainThreadCalls.put("EditorShowState.PREVIEW_IS_READY", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean applySnapshot) {
        onPreviewReady(subjectOrigin, targetOrigin, applySnapshot);
      }
    });

    mainThreadCalls.put("EditorShowState.STAGE_OVERLAP", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean applySnapshot) {
        onStageOverlap(subjectOrigin, targetOrigin, applySnapshot);
      }
    });

    mainThreadCalls.put("EditorShowState.TRANSFORMATION", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean applySnapshot) {
        onTransformation(subjectOrigin, targetOrigin, applySnapshot);
      }
    });

    mainThreadCalls.put("EditorShowState.UI_OVERLAY_INVALID", new Call() {
      @Override
      public void react(SaveLocation subjectOrigin, Object targetOrigin, boolean applySnapshot) {
        onUiOverlayInvalid(subjectOrigin, targetOrigin, applySnapshot);
      }
    });

  }

  private static void onCropRectTranslate(
    SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;
    ground.requestPreviewRender();
  }

  private static void onPreviewReady(
    SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;
    ground.onPreviewReady();
  }

  private static void onPause(
    SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;
    if (!logWasRestored) {
      ground.onEditorPause();
    }
  }

  private static void onPreviewDirty(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;

    ground.requestPreviewRender();
  }

  private static void onStageOverlap(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;
    ground.onStageOverlapChanged();
  }

  private static void onTransformation(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;
    // The EditorShowState is fetched from the SaveLocation when the event is handled, not carried
    // by the call itself.
    ground.onTransformationChanged(subjectOrigin.getState(EditorShowState.class));
  }

  private static void onUiOverlayInvalid(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;
    ground.invalidate();
  }

  /**
   * Direct calls run in order: background color and source info are passed first, then the layer
   * list is handled, then one preview render is requested. The posted runnables run on the main
   * thread and need not finish before this method returns.
   */
  private static void applyInitialState(SaveLocation subjectOrigin, Object targetOrigin, boolean logWasRestored) {
    final GlGround ground = (GlGround) targetOrigin;

    if (subjectOrigin.contains("EditorShowState.UI_OVERLAY_INVALID")) {

      // ground is final so the anonymous runnable can capture it.
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          ground.invalidate();
        }
      });
    }

    if (subjectOrigin.contains("LayerListSettings.BACKGROUND_COLOR")) {
      ground.onBackgroundColorChanged(subjectOrigin.getState(LayerListSettings.class));
    }

    if (subjectOrigin.contains("LoadState.SOURCE_INFO")) {
      ground.onSourceInfoChanged(subjectOrigin.getState(LoadState.class));
    }

    if (subjectOrigin.contains("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          // subjectOrigin is read inside the runnable, so getState runs when the runnable
          // executes, not when the init call is made.
          ground.onTransformationChanged(subjectOrigin.getState(EditorShowState.class));
        }
      });
    }

    if (subjectOrigin.contains("LayerListSettings.LAYER_LIST")) {
      ground.onLayerListChanged();
    }

    if (subjectOrigin.contains("EditorShowState.STAGE_OVERLAP")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          ground.onStageOverlapChanged();
        }
      });

    }

    // One request covers all five render-triggering events. For example, a SaveLocation holding
    // both TRANSFORMATION and LAYER_LIST yields a single requestPreviewRender here, while live
    // delivery of those two events calls it twice.
    if (subjectOrigin.contains("EditorShowState.TRANSFORMATION") ||
      subjectOrigin.contains("EditorShowState.PREVIEW_DIRTY") ||
      subjectOrigin.contains("LayerListSettings.LAYER_LIST") ||
      subjectOrigin.contains("LayerListSettings.PREVIEW_DIRTY") ||
      subjectOrigin.contains("TransformSettings.CROP_RECT_TRANSLATE")
      ) {
      ground.requestPreviewRender();
    }

    // PAUSE and RESUME have no branch in this method, so the init call never pauses or resumes the
    // ground.
    if (subjectOrigin.contains("EditorShowState.PREVIEW_IS_READY")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
        @Override
        public void run() {
          ground.onPreviewReady();
        }
      });
    }

  }

  private static void onResume(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;

    // The same restored-log guard as in onPause.
    if (!logWasRestored) {
      ground.onEditorResume();
    }

  }

  private static void onTransformationChanged(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;

    ground.requestPreviewRender();
  }

  private static void onBackgroundColorChanged(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;

    ground.onBackgroundColorChanged(subjectOrigin.getState(LayerListSettings.class));
  }

  private static void onLayerListChanged(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;

    // The layer list is handled first and the render requested after, the same order the init call
    // uses.
    ground.onLayerListChanged();
    ground.requestPreviewRender();
  }

  private static void onLayerPreviewDirty(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;

    ground.requestPreviewRender();
  }

  private static void onSourceInfoChanged(
    SaveLocation subjectOrigin, Object targetOrigin,
    boolean logWasRestored) {
    GlGround ground = (GlGround) targetOrigin;

    ground.onSourceInfoChanged(subjectOrigin.getState(LoadState.class));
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
