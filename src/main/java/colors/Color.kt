package colors

/** A colour of the text design palette: the same ARGB colour as [asset.ColorSource]. */
typealias Color = asset.ColorSource
