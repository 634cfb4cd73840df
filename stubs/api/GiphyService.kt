/*
 * Stand-in for the GIPHY sticker API, an outside server: it answers trending and search from a
 * small catalogue of its own (a sticker for each mood of each animal), paged by offset and limit
 * with the total, and answers a key it has not issued with an error. Every entry is rated g and
 * titled in English, so rating and language narrow nothing here.
 */
package api

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class GiphyItem(val id: String, val title: String, val url: String)

class Pagination(val offset: Int, val count: Int, val totalCount: Int)

class GiphyResponse(val data: List<GiphyItem>, val pagination: Pagination)

class GiphyService private constructor() {

  suspend fun trending(apiKey: String, limit: Int, offset: Int, rating: String?, lang: String?): GiphyResponse =
    page(apiKey, catalogue.map { it.first }, limit, offset)

  /** The entries one of whose tags contains the query. */
  suspend fun search(apiKey: String, q: String, limit: Int, offset: Int, rating: String?, lang: String?): GiphyResponse {
    val term = q.trim()
    return page(apiKey, catalogue.filter { (_, tags) -> tags.any { it.contains(term, ignoreCase = true) } }.map { it.first }, limit, offset)
  }

  private fun page(apiKey: String, found: List<GiphyItem>, limit: Int, offset: Int): GiphyResponse {
    if (apiKey !in issuedKeys) throw IOException("401 Unauthorized: unknown API key")
    val data = found.drop(offset).take(limit)
    return GiphyResponse(data, Pagination(offset, data.size, found.size))
  }

  companion object {
    private val animals = listOf("cat", "dog", "fox", "owl", "bear", "frog", "duck", "panda", "tiger", "rabbit")
    private val moods = listOf("happy", "sad", "angry", "sleepy", "dancing", "laughing", "waving", "surprised")

    private val catalogue: List<Pair<GiphyItem, List<String>>> = moods.flatMap { mood ->
      animals.map { animal -> GiphyItem("$mood-$animal", "$mood $animal", "https://stickers.example/$mood-$animal.gif") to listOf(animal, mood) }
    }

    /** The API keys this server has given out; it answers no other. */
    @JvmStatic
    val issuedKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @JvmStatic
    fun create(): GiphyService = GiphyService()
  }
}
