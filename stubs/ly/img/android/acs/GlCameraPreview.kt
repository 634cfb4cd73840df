/*
 * Stand-in for the GL renderer of the live camera preview (no OpenGL ES here): it only keeps the
 * context it draws for; CameraView holds the one it is given.
 */
package ly.img.android.acs

import android.content.Context

class GlCameraPreview(val context: Context)
