/*
 * Checks a segmenter built from a two-pixel bitmap. Its mask has the image's size with one float
 * per pixel. Once the lifecycle it observes reaches ON_DESTROY, a new segment call is rejected.
 */
package segmentation

import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import input.ImageInput
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vision.SegmentationOptions

@RunWith(RobolectricTestRunner::class)
class SegmenterTest {
  @Test fun maskFollowsPixelsAndEndsAtDestroy() {
    val bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
    bitmap.setPixel(0, 0, Color.WHITE)
    bitmap.setPixel(1, 0, Color.BLACK)
    val segmenter = SegmenterFactory.create(ImageInput(bitmap))

    val mask = segmenter.segment(SegmentationOptions()).get(5, TimeUnit.SECONDS)
    assertEquals(2, mask.width)
    assertEquals(1, mask.height)
    // Each float takes 4 bytes, so offset 0 holds the white pixel, expected 1, and offset 4 holds
    // the black one, expected 0.
    assertEquals(1f, mask.buffer.getFloat(0), 1e-3f)
    assertEquals(0f, mask.buffer.getFloat(4), 1e-3f)

    val owner = object : LifecycleOwner {
      // createUnsafe skips the main-thread check, so the test can drive lifecycle events directly.
      val registry = LifecycleRegistry.createUnsafe(this)
      override val lifecycle: Lifecycle get() = registry
    }
    owner.registry.addObserver(segmenter)
    owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    segmenter.segment(SegmentationOptions()).get(5, TimeUnit.SECONDS)
    owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    assertThrows(RejectedExecutionException::class.java) { segmenter.segment(SegmentationOptions()) }
  }
}
