package ly.img.android.pesdk.backend.model.state.manager

/** A value changed in place that makes and restores its own snapshots (RevertStrategy.REVERTIBLE_INTERFACE). */
interface RevertibleField {
  fun createSavedState(): Any?

  fun revertState(savedState: Any?)
}
