package ly.img.android.sdk.config

import java.io.File
import java.net.URLClassLoader
import org.junit.Assert.assertEquals
import org.junit.Test

/** Runs Configuration in a class loader that cannot load one snapping target, as when a module is left out. */
class ConfigurationMissingClassTest {
  private class Without(private val missing: String) : URLClassLoader(
    System.getProperty("java.class.path").split(File.pathSeparator).map { File(it).toURI().toURL() }.toTypedArray(),
    ClassLoader.getPlatformClassLoader()
  ) {
    override fun loadClass(name: String, resolve: Boolean): Class<*> =
      if (name == missing) throw ClassNotFoundException(name) else super.loadClass(name, resolve)
  }

  @Test fun aSectionWhoseClassIsMissingIsSkipped() {
    val loader = Without("ly.img.android.pesdk.backend.layer.a1_2")
    fun load(name: String) = loader.loadClass(name)
    fun new(name: String) = load(name).getDeclaredConstructor().newInstance()
    fun Any.set(property: String, type: Class<*>, value: Any?) = javaClass.getMethod("set$property", type).invoke(this, value)

    val position = new("ly.img.android.sdk.config.Snapping\$PositionSnapping")
      .apply { set("SnapToTop", java.lang.Float::class.java, 0.25f) }
    val snapping = new("ly.img.android.sdk.config.Snapping").apply { set("Position", position.javaClass, position) }
    val configuration = new("ly.img.android.sdk.config.Configuration").apply {
      set("Snapping", snapping.javaClass, snapping)
      listOf("Filter" to "FilterClass", "Sticker" to "StickerClass", "Overlay" to "OverlayClass", "Frame" to "FrameClass", "Text" to "Text")
        .forEach { (property, type) -> set(property, load("ly.img.android.sdk.config.$type"), null) }
    }
    val edition = load("sdk.Edition").getMethod("valueOf", String::class.java).invoke(null, "PESDK")
    val settingsList = load("ly.img.android.pesdk.backend.model.state.manager.SettingsList")
      .getConstructor(edition.javaClass).newInstance(edition)
    configuration.javaClass.getMethod("applyOn", settingsList.javaClass).invoke(configuration, settingsList)

    assertEquals(0.25f, load("ly.img.android.pesdk.backend.layer.y0_2").getMethod("getSnapToTop").invoke(null))
    assertEquals(0.25f, load("ly.img.android.pesdk.backend.layer.z0_2").getMethod("getSnapToTop").invoke(null))
  }
}
