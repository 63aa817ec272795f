package unnamed

/**
 * Abstract base that adds nothing to AbstractScope; subclasses supply behavior.
 */
abstract class BaseScope : AbstractScope()
