package camera

/** How the camera's flash fires when a picture is taken. */
enum class FlashMode {
  AUTO, ON, OFF
}
