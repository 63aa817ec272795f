/*
 * Wraps text and renders it between angle brackets, as "<text>".
 */
package unnamed

class BracketedString(val text: String) {
    override fun toString(): String {
        return "<$text>"
    }
}
