package ly.img.android.pesdk.backend.model.constant

/**
 * How a settings value is captured into a snapshot and put back from it (undo/redo, initial state).
 */
enum class RevertStrategy {
  /** Not captured: reverting leaves the value alone. */
  NONE,
  /** The reference is kept, for values that are never changed in place. */
  PRIMITIVE,
  /** The value is cloned on capture and on restore, for values changed in place. */
  CLONE_REVERT,
  /** The value saves and restores its own state through [ly.img.android.pesdk.backend.model.state.manager.RevertibleField]. */
  REVERTIBLE_INTERFACE
}
