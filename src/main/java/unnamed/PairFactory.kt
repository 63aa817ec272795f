package unnamed

/**
 * Returns a new read-only [Pair] of given elements.
 */
public infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)
