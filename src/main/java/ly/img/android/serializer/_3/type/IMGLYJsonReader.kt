package ly.img.android.serializer._3.type

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.io.Reader

/**
 * Reads JSON text into the tree FileMapper reads: objects become LinkedHashMaps, arrays
 * ArrayLists, JSON null null; numbers, booleans and strings stay as they are. Without
 * loadSourceFromFile the document's image data, which can be large, is dropped.
 */
object IMGLYJsonReader {
  @JvmStatic
  fun readJson(input: File, loadSourceFromFile: Boolean): Map<String, Any?>? = readJson(input.readText(), loadSourceFromFile)

  @JvmStatic
  fun readJson(input: InputStream, loadSourceFromFile: Boolean): Map<String, Any?>? = readJson(input.reader(), loadSourceFromFile)

  @JvmStatic
  fun readJson(input: Reader, loadSourceFromFile: Boolean): Map<String, Any?>? = readJson(input.use { it.readText() }, loadSourceFromFile)

  @JvmStatic
  fun readJson(input: ByteArray, loadSourceFromFile: Boolean): Map<String, Any?>? = readJson(String(input), loadSourceFromFile)

  @JvmStatic
  @Suppress("UNCHECKED_CAST")
  fun readJson(input: String, loadSourceFromFile: Boolean): Map<String, Any?>? =
    (toTree(JSONObject(input)) as LinkedHashMap<String, Any?>).also {
      if (!loadSourceFromFile) (it["image"] as? MutableMap<String, Any?>)?.remove("data")
    }

  private fun toTree(value: Any?): Any? = when (value) {
    is JSONObject -> LinkedHashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = toTree(value.get(it)) } }
    is JSONArray -> ArrayList<Any?>(value.length()).also { list -> for (i in 0 until value.length()) list.add(toTree(value.get(i))) }
    JSONObject.NULL -> null
    else -> value
  }
}
