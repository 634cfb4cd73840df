/* The render operations of an export, in chain order: from the source to the saver. */
package sdk

object OperationRegistry {
  val classNames = arrayOf(
    "ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation",
    "ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation",
    "ly.img.android.pesdk.backend.operator.rox.saver.ImageSaver"
  )
}
