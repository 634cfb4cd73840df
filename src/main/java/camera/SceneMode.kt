package camera

/** The camera's scene mode: automatic, or high dynamic range. */
enum class SceneMode {
  AUTO, HDR
}
