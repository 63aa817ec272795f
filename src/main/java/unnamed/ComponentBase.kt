package unnamed

/**
 * Adds nothing to ComponentRoot; it only provides an open base for subclasses.
 */
internal open class ComponentBase : ComponentRoot()
