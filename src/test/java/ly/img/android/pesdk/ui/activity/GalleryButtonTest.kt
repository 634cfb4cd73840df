/*
 * Checks that a GalleryButton inside a running ImgLyActivity shows a thumbnail of the photo served
 * by a stand-alone media provider, but only once the read-images permission is granted. button()
 * writes a 256×192 JPEG into the cache directory, stores its file in the shared companion field
 * photo, registers Media under the MediaStore authority and builds the activity. Media then
 * answers every query with a single row pointing at that file. settle() pumps the main looper
 * until the button holds a drawable, so the assertions run only after the thumbnail has been set
 * or the wait has run out.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.FrameLayout
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import sdk.Edition
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryButtonTest {

  /** The media store, holding one image: the newest photo. */
  class Media : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores the uri, selection, arguments and order and returns a cursor whose columns are
     * exactly the requested projection. p!! throws on a null projection. MatrixCursor.addRow
     * rejects a row whose length differs from the column count, so the caller must ask for exactly
     * three columns, matching id 1, the file path and 1000L in that order.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
      MatrixCursor(p!!).apply { addRow(arrayOf<Any>(1, photo.path, 1000L)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
  }

  private fun button(): GalleryButton {
    val app = RuntimeEnvironment.getApplication()
    // photo lives in the companion object because Robolectric builds Media from its class and no
    // constructor argument can pass the file. Each call reassigns it, and mkdirs creates the DCIM
    // folder before the stream opens.
    photo = File(app.cacheDir, "DCIM/photo.jpg").apply { parentFile!!.mkdirs() }
    photo.outputStream().use { Bitmap.createBitmap(256, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
    val intent = Intent(app, ImgLyActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, SettingsList(Edition.PESDK))
    val activity = Robolectric.buildActivity(ImgLyActivity::class.java, intent).setup().get()
    // The 64×64 layout parameters fix the button size that the thumbnail is scaled against below.
    return GalleryButton(activity).also { activity.setContentView(it, FrameLayout.LayoutParams(64, 64)) }
  }

  private fun settle(button: GalleryButton) {
    // Up to 100 rounds of idling plus a 10 ms sleep, leaving early once a drawable appears. If
    // none ever does, the loop just ends and the caller's assertion decides the outcome.
    repeat(100) {
      shadowOf(Looper.getMainLooper()).idle()
      if (button.drawable != null) return
      Thread.sleep(10)
    }
  }

  @Test
  fun showsTheNewestDcimPhotoScaledToItsWidthOnlyWithThePermission() {
    // The denied case runs first, because the permission granted later stays on the shared
    // application for the rest of the test.
    val denied = button()
    settle(denied)
    assertNull(denied.drawable)

    // A new button is built after the grant, so the new permission is what that button sees from
    // its start.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
    val granted = button()
    settle(granted)
    val thumbnail = (granted.drawable as BitmapDrawable).bitmap
    // 256×192 scaled to the 64-pixel height gives 256 × 64 / 192 ≈ 85.3, so the thumbnail is 85
    // wide and keeps the 4:3 shape.
    assertEquals(85, thumbnail.width)
    assertEquals(64, thumbnail.height)
  }

  companion object {
    /**
     * lateinit: reading it before button() has run throws UninitializedPropertyAccessException, so
     * Media must only be queried after button() has run.
     */
    lateinit var photo: File
  }
}
