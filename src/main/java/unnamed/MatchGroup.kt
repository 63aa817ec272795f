package unnamed

import kotlin.ranges.IntRange as IndexRange

/**
 * Represents a substring of a string that was matched, or a group of such matches.
 *
 * @property value The substring from the input string captured by this match or group.
 * @property range The range of indices in the original string where `value` was captured.
 */
data class MatchGroup(val value: String, val range: IndexRange)
