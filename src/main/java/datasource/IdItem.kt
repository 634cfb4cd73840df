package datasource

/** An entry that a [DataSourceList] finds by its id; a group also offers the entries inside it. */
abstract class IdItem {
  abstract val id: String?

  /** The entries of a group, searched by a recursive findById; null for a single entry. */
  open val children: List<IdItem>? get() = null
}
