package paging

import api.GiphyService

/** The stickers found for [query], page by page (see [OffsetPagingSource]). */
class SearchPagingSource(
  private val service: GiphyService,
  private val query: String,
  private val apiKey: String,
  private val language: String?,
  private val rating: String?
) : OffsetPagingSource() {

  override suspend fun fetch(limit: Int, offset: Int) = service.search(apiKey, query, limit, offset, rating, language)
}
