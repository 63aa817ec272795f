package unnamed

/**
 * Passes [exception] on to the platform implementation as suppressed by this throwable,
 * unless both are the same instance.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun Throwable.addSuppressed(exception: Throwable) {
    // Identity check, so a throwable is never recorded as suppressing itself.
    if (this !== exception) {
        (this as java.lang.Throwable).addSuppressed(exception)
    }
}
