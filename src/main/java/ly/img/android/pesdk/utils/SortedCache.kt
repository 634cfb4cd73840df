package ly.img.android.pesdk.utils

import java.util.ArrayDeque
import java.util.TreeMap

/** A map sorted by key that holds at most [capacity] entries, dropping the eldest beyond that. */
class SortedCache<K : Comparable<K>, V>(private val capacity: Int) {

  private val entries = TreeMap<K, V>()
  private val order = ArrayDeque<K>()

  fun put(key: K, value: V) {
    if (entries.put(key, value) == null) order.addLast(key)
    while (entries.size > capacity) entries.remove(order.removeFirst())
  }

  operator fun contains(key: K) = entries.containsKey(key)

  /** The entry whose key lies nearest to the given key on either side, null when empty. */
  fun getNearestEntry(key: K): Map.Entry<K, V>? {
    val floor = entries.floorEntry(key)
    val ceiling = entries.ceilingEntry(key)
    if (floor == null || ceiling == null) return floor ?: ceiling
    return if (distance(key, floor.key) <= distance(ceiling.key, key)) floor else ceiling
  }

  private fun distance(high: K, low: K): Double = (high as Number).toDouble() - (low as Number).toDouble()
}
