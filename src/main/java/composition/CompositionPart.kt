package composition

/** A part of the video composition, as the composition lists show it. */
typealias CompositionPart = VideoPart
