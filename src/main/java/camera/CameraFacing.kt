package camera

/** Which camera of the device is used: the one facing the user or the one on the back. */
enum class CameraFacing {
  FRONT, BACK
}
