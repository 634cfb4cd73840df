package datasource

/** A list of id entries, searched by id (and into the groups it holds, when recursive). */
class DataSourceList<T : IdItem> : ArrayList<T>() {

  @Suppress("UNCHECKED_CAST")
  fun findById(id: String?, recursive: Boolean = false): T? = find(this, id, recursive) as T?

  private fun find(items: List<IdItem>, id: String?, recursive: Boolean): IdItem? {
    items.firstOrNull { it.id == id }?.let { return it }
    if (recursive) {
      for (item in items) item.children?.let { find(it, id, true) }?.let { return it }
    }
    return null
  }
}
