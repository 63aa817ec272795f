package unnamed

import kotlin.sequences.SequencesKt__SequencesKt

/**
 * Open and empty: subclasses get only the inherited sequence helpers.
 */
open class SequenceHelpers : SequencesKt__SequencesKt() {}
