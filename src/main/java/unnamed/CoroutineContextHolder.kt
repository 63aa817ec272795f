package unnamed

internal object CoroutineContextHolder {
    private val threadLocal = ThreadLocal<LoopState?>()

    /**
     * Each thread lazily gets its own LoopState; after clear the next get creates a fresh one.
     */
    fun get(): LoopState =
        threadLocal.get() ?: LoopStateFactory.create().also {
            threadLocal.set(it)
        }

    fun clear() {
        threadLocal.set(null)
    }

    fun set(loopState: LoopState) {
        threadLocal.set(loopState)
    }
}
