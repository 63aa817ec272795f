/*
 * A Kotlin declaration container that also exposes a Java Class through its type property.
 */
package unnamed

import kotlin.reflect.KDeclarationContainer as DeclarationContainer

public interface TypeProvider : DeclarationContainer {
    public val type: Class<*>
}
