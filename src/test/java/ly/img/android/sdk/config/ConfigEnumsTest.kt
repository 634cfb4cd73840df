package ly.img.android.sdk.config

import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigEnumsTest {
  @Test fun valuesRoundTripAndUnknownThrows() {
    Tool.values().forEach { assertEquals(it, Tool.forValue(it.toValue())) }
    TextAction.values().forEach { assertEquals(it, TextAction.forValue(it.toValue())) }
    TextdesignCanvasAction.values().forEach { assertEquals(it, TextdesignCanvasAction.forValue(it.toValue())) }
    TintMode.values().forEach { assertEquals(it, TintMode.forValue(it.toValue()!!)) }
    listOf<(String) -> Any>(Tool::forValue, TextAction::forValue, TextdesignCanvasAction::forValue, TintMode::forValue).forEach {
      try { it("nope"); throw AssertionError() } catch (expected: IOException) {}
    }
  }
}
