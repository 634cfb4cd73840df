package media

import composition.VideoPart

/**
 * Told when a [VideoPart] changes its trim range or its place in the composition.
 */
interface VideoPartListener {
  fun onVideoPartChanged(part: VideoPart)
}
