/*
 * Unit-tests UI configuration and state models taken from a StateHandler that has no activity. It
 * checks option lists per edition, default fonts and colours, in-place list replacement, parcel
 * round trips, the title that follows the open panel, and where FontStyleTextView places its drawn
 * text. handler() supplies the models in their starting state, and roundTrip sends a model through
 * a Parcel and reads it back with its class's CREATOR, so restored fields can be compared with
 * what was set.
 */
package ly.img.android.pesdk.ui.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import datasource.DataSourceIdItemList
import ly.img.android.pesdk.backend.model.state.LicensedSettingsList
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.*
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.FrameListItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import panels.Title
import sdk.Edition
import textdesigns.TextDesignOne

@RunWith(RobolectricTestRunner::class)
class UiModelTest {
  /**
   * Each call builds a new handler over a new SettingsList. The tests call it again whenever they
   * want a model untouched by earlier steps.
   */
  private fun handler(edition: Edition = Edition.PESDK) = StateHandler(null, SettingsList(edition))

  @Suppress("UNCHECKED_CAST")
  private fun <T : Parcelable> roundTrip(value: T): T {
    val parcel = Parcel.obtain()
    value.writeToParcel(parcel, 0)
    // Writing leaves the parcel's position at its end, so it must be rewound or createFromParcel
    // would read from past the data.
    parcel.setDataPosition(0)
    // value.javaClass is the runtime class, so the creator found is the one of the concrete model
    // that was written. The parcel is recycled only after the new object has been read.
    val creator = value.javaClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
    return creator.createFromParcel(parcel).also { parcel.recycle() }
  }

  @Test
  fun textFontPreviewsDefaultsAndDurationOption() {
    val text = handler()[UiConfigText::class]
    // Option id 13 is absent in the PESDK edition and present in the VESDK one.
    assertTrue(text.optionList.none { it.id == 13 })
    assertTrue(handler(Edition.VESDK)[UiConfigText::class].optionList.any { it.id == 13 })

    val fonts = text.fontList
    // setFontList fills the existing list instead of replacing it, which the assertSame checks.
    // fontPreviewList is expected to follow later direct edits of that list.
    text.setFontList(listOf(FontItem("a", "A"), FontItem("b", "B")))
    assertSame(fonts, text.fontList)
    assertEquals(listOf("a", "b"), text.fontPreviewList.map { it.fontId })
    // Worked case: [a, b] becomes [c, a, b] after inserting at 0, then [c, b] after removing index
    // 1.
    text.fontList.add(0, FontItem("c", "C"))
    text.fontList.removeAt(1)
    assertEquals(listOf("c", "b"), text.fontPreviewList.map { it.fontId })
    assertEquals("c", text.getDefaultFontId())
    text.fontList.clear()
    assertTrue(text.fontPreviewList.isEmpty())
    // The default font id stays "c" after the list is cleared, so an empty list does not make
    // getDefaultFontId fail.
    assertEquals("c", text.getDefaultFontId())

    assertEquals(Color.WHITE, text.resolveTextColor())
    text.textColorList.removeAt(1)
    // Removing the second palette entry leaves the resolved default text colour white, and the
    // background colour resolves to 0.
    assertEquals(Color.WHITE, text.resolveTextColor())
    assertEquals(0, text.resolveTextBackgroundColor())
  }

  @Test
  fun brushDefaultColour() {
    assertEquals(Color.WHITE, handler()[UiConfigBrush::class].resolveDefaultBrushColor())
    val set = handler()[UiConfigBrush::class].withDefaultBrushColor(Color.RED)
    set.colors.clear()
    // A default set through withDefaultBrushColor survives an empty palette. Without it, an empty
    // palette makes resolveDefaultBrushColor throw a RuntimeException.
    assertEquals(Color.RED, set.resolveDefaultBrushColor())
    val empty = handler()[UiConfigBrush::class]
    empty.colors.clear()
    assertThrows(RuntimeException::class.java) { empty.resolveDefaultBrushColor() }
  }

  @Test
  fun textDesignDefaults() {
    val design = handler()[UiConfigTextDesign::class]
    assertEquals(TextDesignOne.ID, design.getDefaultLayoutId())
    // Checks that the shipped design list holds 16 distinct ids. Removing the first colour leaves
    // the default text colour white.
    assertEquals(16, design.textDesignList.map { it.id }.toSet().size)
    assertEquals(Color.WHITE, design.getDefaultTextColor())
    design.getColorList().removeAt(0)
    assertEquals(Color.WHITE, design.getDefaultTextColor())
  }

  @Test
  fun defaultListsAndParcelRoundTrip() {
    val handler = handler()
    val frame = handler[UiConfigFrame::class]
    val frames = frame.frameList
    // As with fonts, setFrameList refills the same list object, so the earlier reference frames
    // now holds the two new items.
    frame.setFrameList(listOf(FrameListItem("a"), FrameListItem("b")))
    assertSame(frames, frame.frameList)
    assertEquals(2, frames.size)
    assertEquals(listOf(5, 3, 4), frame.optionList.map { it.id })
    val restoredFrame = roundTrip(frame)
    // After the round trip the frame list comes back as a DataSourceIdItemList with both items,
    // and the quick-option ids come back as [1, 0, 1].
    assertTrue(restoredFrame.frameList is DataSourceIdItemList<*>)
    assertEquals(2, restoredFrame.frameList.size)
    assertEquals(listOf(1, 0, 1), restoredFrame.quickOptionsList.map { it.id })

    val focus = handler[UiConfigFocus::class]
    assertEquals(listOf(0, 1, 2, 3, 4), roundTrip(focus).optionList.map { it.id })

    val composition = handler[UiConfigComposition::class]
    assertEquals(listOf(1, 0, 1), composition.quickOptionList.map { it.id })
    // The changed flag must survive the parcel, together with the trim-view quick options [3, 1,
    // 2, 1].
    composition.allowAddVideoClips = false
    val restoredComposition = roundTrip(composition)
    assertFalse(restoredComposition.allowAddVideoClips)
    assertEquals(listOf(3, 1, 2, 1), restoredComposition.quickOptionListTrimView.map { it.id })

    val audio = handler[UiConfigAudio::class]
    // In a default PESDK handler the audio feature reports disabled, yet its quick options still
    // round-trip.
    assertFalse(audio.isFeatureEnabled())
    assertEquals(listOf(1, 1, 0, 1), roundTrip(audio).quickOptionList.map { it.id })

    val library = handler[UiConfigVideoLibrary::class]
    library.videoClipLists.add(PanelItem())
    // A single blank PanelItem added to videoClipLists comes back as exactly one entry.
    assertEquals(1, roundTrip(library).videoClipLists.size)
  }

  @Test
  fun uiStateTitleFollowsMenuPanel() {
    // Titles are registered on the UiState class rather than on a handler, so this registration is
    // already in place for the handler built below.
    UiState.registerTitle(Title("imgly_tool_filter"))
    // The filter and focus panels open only with their licence features.
    val handler = StateHandler(null, LicensedSettingsList())
    val menu = handler[UiStateMenu::class]
    // A plain FrameLayout serves as the tool container, since no activity exists here.
    menu.setToolContainer(android.widget.FrameLayout(RuntimeEnvironment.getApplication()))
    val uiState = handler[UiState::class]
    assertNull(uiState.title)
    menu.openToolPanel("imgly_tool_filter")
    uiState.setMenuState(menu)
    assertEquals("imgly_tool_filter", uiState.title?.id)
    menu.openToolPanel("imgly_tool_focus")
    uiState.setMenuState(menu)
    // Focus has no registered title yet, so title is null. Registering it afterwards is enough for
    // title to return it without another setMenuState, so the lookup happens when title is read.
    assertNull(uiState.title)
    UiState.registerTitle(Title("imgly_tool_focus"))
    assertEquals("imgly_tool_focus", uiState.title?.id)
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun fontStyleTextViewDrawsCentredPath() {
    // Draws "Wg" at 30 px into a 300×100 bitmap, then scans for the box of non-transparent pixels.
    // Native graphics mode makes the drawing produce real pixels to scan.
    val view = FontStyleTextView(RuntimeEnvironment.getApplication())
    view.text = "Wg"
    view.textSize = 30f
    view.setTextColor(Color.BLACK)
    val spec = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
    view.measure(spec(300), spec(100))
    view.layout(0, 0, 300, 100)
    val bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    var left = 300; var right = -1; var top = 100; var bottom = -1
    for (y in 0 until 100) for (x in 0 until 300) if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
      left = minOf(left, x); right = maxOf(right, x); top = minOf(top, y); bottom = maxOf(bottom, y)
    }
    assertTrue("nothing drawn", right > left && bottom > top)
    // right is inclusive, so (left + right + 1) / 2 is the middle of the pixel span. For example,
    // left 130 and right 169 give 150. A tolerance of 2 px is allowed on each axis.
    assertEquals(150f, (left + right + 1) / 2f, 2f)
    assertEquals(50f, (top + bottom + 1) / 2f, 2f)
  }
}
