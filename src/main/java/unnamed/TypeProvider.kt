package unnamed

/**
 * A DeclarationContainer that also exposes a Java Class through type.
 */
public interface TypeProvider : DeclarationContainer {
    public val type: Class<*>
}
