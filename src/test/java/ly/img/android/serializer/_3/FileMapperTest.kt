/*
 * Checks FileMapper in both directions. A document tree read into the model and written back loses
 * only the entries that equal their defaults. A primitive array read through the Snapping reader
 * is written back unchanged. parseUri turns a bare name into an android.resource drawable URI and
 * keeps a full URL as it is.
 */
package ly.img.android.serializer._3

import android.net.Uri
import ly.img.android.sdk.config.Snapping
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonReader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileMapperTest {

  /**
   * Parses JSON text into the tree form that FileMapper reads; every test here passes true as the
   * second argument, and the !! fails the test at once on a null result.
   */
  private fun tree(json: String) = IMGLYJsonReader.readJson(json, true)!!

  @Test
  fun readThenWriteGivesTheMapWithoutDefaults() {
    // The three %s slots follow flipVertically, the filter identifier and the text position.
    // Filled, they add flipHorizontally false, intensity 1 and rotation 0, which the written map
    // is expected to leave out.
    val body = """"version":"3.5.0","meta":{"platform":"IOS"},"image":{"data":"file:///a.jpg"},"operations":[
      {"type":"orientation","options":{"rotation":90,"flipVertically":true%s}},
      {"type":"transform","options":{"start":{"x":0.1,"y":0.2},"end":{"x":0.9,"y":0.8},"rotation":0.5}},
      {"type":"filter","options":{"identifier":"f1"%s}},
      {"type":"focus","options":{"type":"radial","options":{"start":{"x":0.5},"end":{"x":0.6,"y":0.5},"blurRadius":0.3}}},
      {"type":"sprite","options":{"sprites":[
        {"type":"text","options":{"text":"Hi","fontIdentifier":"ft","alignment":"LEFT","color":{"rgba":[1,0,0,1]},
          "backgroundColor":{"rgba":[0,0,0,1]},"position":{"y":0.2}%s}},
        {"type":"brush","options":{"paths":[{"points":[{"x":0.25,"y":0.5}],"brush":{"size":0.04,"hardness":0.5,"color":{"rgba":[0,0,1,1]}}}]}}]}}]"""
    val withDefaults = tree("{" + body.format(""","flipHorizontally":false""", ""","intensity":1""", ""","rotation":0""") + "}")
    val written = FileMapper.writeFrom(FileMapper.readFrom(withDefaults))
    assertEquals(tree("{" + body.format("", "", "") + "}"), tree(JSONObject(written).toString()))
  }

  @Test
  fun primitiveArraysAreWrittenAsTheyAreRead() {
    val json = """{"rotation":{"snapToAngles":[0,45.5]}}"""
    val reader = FileMapper.getReader(Snapping::class.java)
    assertEquals(tree(json), tree(JSONObject(reader.writeObject(reader.readObjectMap(tree(json))) as Map<*, *>).toString()))
  }

  @Test
  fun parseUriResolvesBareNamesAsDrawables() {
    assertEquals(
      Uri.parse("android.resource://ly.img.android.pesdk.ui/drawable/imgly_default_image"),
      FileMapper.parseUri("imgly_default_image")
    )
    assertEquals(Uri.parse("https://x.org/s.png?a=1"), FileMapper.parseUri("https://x.org/s.png?a=1"))
  }
}
