/*
 * Empty marker type that adds nothing to Kotlin's Function interface.
 */
package app.functions;

public interface StateMarker extends kotlin.Function {
}
