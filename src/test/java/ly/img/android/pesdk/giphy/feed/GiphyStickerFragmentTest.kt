/*
 * Drives the sticker fragment inside a real editor activity against GiphyService, whose shared
 * issuedKeys set decides which keys may load. Removing the key mid-test makes the next request
 * fail, and adding it back makes a retry succeed. An empty search shows trending stickers, and a
 * typed term loads only after a debounce. The term is kept in GiphySettings and restored by a new
 * fragment. Looper time is advanced by hand, and each step gets 50 ms of extra slack.
 */
package ly.img.android.pesdk.giphy.feed

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.GiphyService
import giphy.R
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sdk.Edition
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GiphyStickerFragmentTest {

  private val key = "app-key"

  @After
  fun revokeKeys() = GiphyService.issuedKeys.clear()

  /** An editor whose settings hold [apiKey] (none: no GiphySettings at all). */
  private fun editor(apiKey: String? = key): ImgLyActivity {
    val settings = SettingsList(Edition.PESDK)
    if (apiKey != null) {
      GiphyService.issuedKeys += apiKey
      settings.getSettingsModel(GiphySettings::class.java).apiKey = apiKey
    }
    val intent = Intent(RuntimeEnvironment.getApplication(), ImgLyActivity::class.java).putExtra(ImgLyActivity.SETTINGS_LIST, settings)
    // setup() takes the activity through its lifecycle to the resumed state, so the fragment can
    // be added at once.
    return Robolectric.buildActivity(ImgLyActivity::class.java, intent).setup().get()
  }

  /**
   * commitNow gives the fragment its view right away, and run(0) then lets the first load finish
   * before the caller asserts.
   */
  private fun show(activity: ImgLyActivity, picked: MutableList<Uri> = mutableListOf()) = GiphyStickerFragment().also {
    it.setStickerSelectListener { uri -> picked += uri }
    activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commitNow()
    run(0)
  }

  /**
   * Every wait gets 50 ms added, so run(0) still drains work posted for immediate delivery and
   * run(400) advances 450 ms.
   */
  private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 50))

  private fun GiphyStickerFragment.grid() = requireView().findViewById<RecyclerView>(R.id.recycler_view)
  /**
   * Reads only the children the grid has attached, and casts each one to TextView.
   */
  private fun GiphyStickerFragment.titles() = grid().let { g -> (0 until g.childCount).map { (g.getChildAt(it) as TextView).text.toString() } }
  private fun GiphyStickerFragment.search(term: String) = requireView().findViewById<EditText>(R.id.search_field).setText(term)
  private fun GiphyStickerFragment.shows(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

  @Test
  fun emptySearchShowsTrendingAndAPickGoesToTheListener() {
    val picked = mutableListOf<Uri>()
    val fragment = show(editor(), picked)
    // The trending feed fills the first page with 60 stickers.
    assertEquals(60, fragment.adapter.itemCount)
    assertEquals("happy cat", fragment.titles().first())
    fragment.grid().getChildAt(1).performClick()
    // Tapping the second attached child must pass exactly one URI, that sticker's, to the listener
    // given to show.
    assertEquals(listOf(Uri.parse("https://stickers.example/happy-dog.gif")), picked)
  }

  @Test
  fun termSearchesAfterDebounceIsSavedAndRestored() {
    val activity = editor()
    val settings = activity.stateHandler[GiphySettings::class]
    val fragment = show(activity)
    fragment.search("dog")
    // About 450 ms after typing, the trending 60 are still shown. After another 150 ms (600 ms in
    // total) the 8 "dog" results have replaced them, so the debounce ends between those two
    // points.
    run(400)
    assertEquals(60, fragment.adapter.itemCount)
    run(100)
    assertEquals(8, fragment.adapter.itemCount)
    assertTrue(fragment.titles().all { it.endsWith(" dog") })
    assertEquals("dog", settings.savedSearchTerm)

    // A new fragment on the same activity must fill the field from the saved term and search it
    // again.
    val again = show(activity)
    assertEquals("dog", again.requireView().findViewById<EditText>(R.id.search_field).text.toString())
    run(500)
    assertEquals(8, again.adapter.itemCount)
    again.search("")
    // Clearing the term restores trending within run(0), well inside the debounce window.
    run(0)
    assertEquals(60, again.adapter.itemCount)
    again.search("cat")
    // Even with "cat" just typed, resetState must leave the saved term empty.
    again.resetState()
    assertEquals("", settings.savedSearchTerm)
  }

  @Test
  fun noMatchShowsEmptyLayoutAndFailedPageShowsErrorUntilRetry() {
    val fragment = show(editor())
    fragment.search("zebra")
    run(500)
    assertEquals(0, fragment.adapter.itemCount)
    assertTrue(fragment.shows(R.id.empty_layout))
    // The empty layout's message quotes the term that found nothing.
    assertEquals("No stickers found for \"zebra\".", fragment.requireView().findViewById<TextView>(R.id.message).text.toString())

    fragment.search("")
    run(0)
    assertTrue(!fragment.shows(R.id.empty_layout))
    GiphyService.issuedKeys -= key
    // With the key revoked, scrolling to the last loaded item (59) requests the next page. That
    // request fails, so the error layout shows and the 60 loaded items stay.
    fragment.grid().scrollToPosition(59)
    run(0)
    assertTrue(fragment.shows(R.id.error_layout))
    assertEquals(60, fragment.adapter.itemCount)
    GiphyService.issuedKeys += key
    fragment.requireView().findViewById<View>(R.id.retry_button).performClick()
    run(0)
    // The retry fetches the page that failed, adding 20 items: 60 + 20 = 80.
    assertEquals(80, fragment.adapter.itemCount)
    assertTrue(!fragment.shows(R.id.error_layout))
  }

  @Test
  fun failedFirstLoadShowsErrorUntilRetry() {
    val activity = editor()
    // The key is revoked before the fragment is shown, so even the first trending load fails and
    // nothing is listed.
    GiphyService.issuedKeys -= key
    val fragment = show(activity)
    assertEquals(0, fragment.adapter.itemCount)
    assertTrue(fragment.shows(R.id.error_layout))
    GiphyService.issuedKeys += key
    fragment.requireView().findViewById<View>(R.id.retry_button).performClick()
    run(0)
    assertEquals(60, fragment.adapter.itemCount)
    assertTrue(!fragment.shows(R.id.error_layout))
  }

  @Test
  fun withoutApiKeyAToastSaysSoAndNothingLoads() {
    val fragment = show(editor(apiKey = null))
    // Without GiphySettings the fragment shows the missing-key string as a toast. A later search
    // must still load nothing.
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.giphy_missing_api_key), ShadowToast.getTextOfLatestToast())
    fragment.search("cat")
    run(500)
    assertEquals(0, fragment.adapter.itemCount)
  }
}
