package ly

/**
 * A video export format, known by its name.
 */
interface ExportFormat {
  val formatName: String
}
