package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.Settings

/**
 * Undo and redo over saved states of settings models. Each level (0 for the editor, higher for a
 * tool's own steps) keeps its own list of steps; a step holds one saved state per settings class.
 */
class HistoryState : ImglyState() {

  private class Steps {
    val steps = ArrayList<Map<Settings<*>, Settings.SaveState>>()
    var index = -1
  }

  private val levels = HashMap<Int, Steps>()

  /** Drops every step of every level. */
  fun clear() {
    synchronized(levels) { levels.clear() }
    dispatchEvent("HistoryState.HISTORY_CHANGED")
  }

  /** Drops the steps of one level. */
  fun clear(level: Int) {
    synchronized(levels) { levels.remove(level) }
    dispatchEvent("HistoryState.HISTORY_CHANGED")
  }

  /** Records the current values of these settings as the next step; steps that could be redone are dropped. */
  fun saveState(level: Int, vararg classes: Class<out Settings<*>>) {
    val step = classes.map { getStateModel(it) }.filter { it.isRevertible() }.associateWith { it.createSaveState() }
    synchronized(levels) {
      val history = levels.getOrPut(level) { Steps() }
      while (history.steps.size > history.index + 1) history.steps.removeAt(history.steps.size - 1)
      history.steps.add(step)
      history.index++
    }
    dispatchEvent("HistoryState.HISTORY_CHANGED")
  }

  fun canUndo(level: Int): Boolean = synchronized(levels) { (levels[level]?.index ?: 0) > 0 }

  fun canRedo(level: Int): Boolean = synchronized(levels) { levels[level]?.let { it.index < it.steps.size - 1 } ?: false }

  /** Puts back the step before the current one. */
  fun undo(level: Int) = revertTo(level, -1)

  /** Puts back the step after the current one. */
  fun redo(level: Int) = revertTo(level, +1)

  private fun revertTo(level: Int, direction: Int) {
    val step = synchronized(levels) {
      val history = levels[level] ?: return
      val target = history.index + direction
      if (target < 0 || target >= history.steps.size) return
      history.index = target
      history.steps[target]
    }
    step.forEach { (settings, saveState) -> settings.restoreSaveState(saveState) }
    dispatchEvent("HistoryState.HISTORY_CHANGED")
  }
}
