/*
 * Implementers expose one accessor returning a Kotlin function object whose result type is left
 * unspecified.
 */
package unnamed;

public interface FunctionDelegateProvider {
  kotlin.Function<?> getFunctionDelegate();
}
