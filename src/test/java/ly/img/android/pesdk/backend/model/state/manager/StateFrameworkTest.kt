package ly.img.android.pesdk.backend.model.state.manager

import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import features.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.Edition
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StateFrameworkTest {

  private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
    val parcel = Parcel.obtain()
    value.writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    return creator.createFromParcel(parcel).also { parcel.recycle() }
  }

  @Test
  fun colorAdjustmentSendsItsEventsResetsAndIsResetOnBindWithoutLicence() {
    val handler = StateHandler(null, SettingsList(Edition.PESDK))
    val probe = EventProbe().also { handler.register(it) }
    val color = handler[ColorAdjustmentSettings::class]
    probe.events.clear()
    color.contrast = 0.4f
    assertEquals(listOf("ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY"), probe.events)
    color.gamma = 2f
    color.resetAll()
    assertEquals(1f, color.gamma)
    assertEquals(0f, color.contrast)

    for ((list, kept) in listOf(SettingsList(Edition.PESDK) to 0f, LicensedSettingsList() to 0.5f)) {
      list.getSettingsModel(ColorAdjustmentSettings::class.java).exposure = 0.5f
      assertEquals(kept, StateHandler(null, list)[ColorAdjustmentSettings::class].exposure)
    }
  }

  @Test
  fun backgroundRemovalTogglesClearsAndStateSendsSupport() {
    val handler = StateHandler(null, SettingsList(Edition.PESDK))
    val probe = EventProbe().also { handler.register(it) }
    val settings = handler[BackgroundRemovalSettings::class]
    settings.toggleRemoveBackground()
    assertTrue(settings.removeBackground)
    settings.stateReset()
    assertFalse(settings.removeBackground)
    val state = handler[BackgroundRemovalState::class]
    state.support = BackgroundRemovalState.Support.UNKNOWN
    state.support = BackgroundRemovalState.Support.YES
    state.support = BackgroundRemovalState.Support.NO
    assertEquals(listOf("BackgroundRemovalSettings.REMOVE_BACKGROUND", "BackgroundRemovalSettings.REMOVE_BACKGROUND",
      "BackgroundRemovalState.IS_SUPPORTED", "BackgroundRemovalState.IS_UNSUPPORTED"), probe.events)
  }

  class ListSettings : ImglySettings() {
    val list by ConfiguredProperty(ArrayList<String>(), ArrayList::class.java, RevertStrategy.CLONE_REVERT)
    var trimmed: Long by ValueImp(7L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), Feature.TRIM, null, null, null, null)
  }

  @Test
  fun revertFollowsEachStrategyAndIsChangedFollowsLoggedValues() {
    val color = SettingsList(Edition.PESDK).getSettingsModel(ColorAdjustmentSettings::class.java)
    val theme = UiConfigTheme()
    val colorState = color.createSaveState()
    val themeState = theme.createSaveState()
    color.contrast = 0.3f
    theme.theme = 5
    assertTrue(color.isChanged())
    assertFalse(theme.isChanged())
    color.restoreSaveState(colorState)
    theme.restoreSaveState(themeState)
    assertEquals(0f, color.contrast)
    assertEquals(5, theme.theme)
    assertFalse(color.isChanged())
    color.brightness = 0.2f
    color.saveInitialState()
    assertFalse(color.isChanged())
    color.brightness = 0f
    color.reset()
    assertEquals(0.2f, color.brightness)

    val settings = ListSettings()
    val saved = settings.createSaveState()
    settings.list.add("a")
    val copy = settings.clone() as ListSettings
    settings.restoreSaveState(saved)
    assertEquals(emptyList<String>(), settings.list)
    assertEquals(listOf("a"), copy.list)
    settings.trimmed = 3L
    assertEquals(7L, settings.trimmed)
  }

  @Test
  fun eventsAreHeldBeforeTheHandlerAndRunOnTheirThreads() {
    val list = SettingsList(Edition.PESDK)
    list.getSettingsModel(BackgroundRemovalState::class.java).support = BackgroundRemovalState.Support.YES
    val context = RuntimeEnvironment.getApplication()
    val handler = StateHandler(context, list)
    assertSame(handler, StateHandler.fromContext(ContextWrapper(context)))
    val probe = object : EventProbe() {}
    handler.register(probe)
    assertEquals(listOf("BackgroundRemovalState.IS_SUPPORTED"), probe.heldAtInit)

    handler[BackgroundRemovalState::class].support = BackgroundRemovalState.Support.NO
    assertEquals(listOf("BackgroundRemovalState.IS_UNSUPPORTED"), probe.events)
    assertTrue(probe.mainThreadCalls.isEmpty())
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf(Looper.getMainLooper().thread), probe.mainThreadCalls)
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
    while (probe.workerThread == null && System.nanoTime() < deadline) Thread.sleep(10)
    assertNotEquals(Looper.getMainLooper().thread, probe.workerThread!!)
  }

  @Test
  fun themeOrientationAndSettingsListSurviveAParcel() {
    val list = SettingsList(Edition.VESDK)
    list.getSettingsModel(UiConfigTheme::class.java).theme = 7
    list.getSettingsModel(UIConfigScreenOrientation::class.java).manifestValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    val back = roundTrip(list, SettingsList.CREATOR)
    assertEquals(Edition.VESDK, back.edition)
    assertEquals(7, back.getSettingsModel(UiConfigTheme::class.java).theme)
    val orientation = roundTrip(back.getSettingsModel(UIConfigScreenOrientation::class.java), UIConfigScreenOrientation.CREATOR)
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientation.mode.activityInfoId)
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientation.manifestValue)
  }
}
