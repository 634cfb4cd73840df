package tristate

/** A yes/no answer that may not be known yet. */
enum class TriState {
  YES,
  NO,
  UNKNOWN
}
