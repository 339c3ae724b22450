/*
 * Empty marker type extending Kotlin's Function interface with no methods.
 */
package app.functions;

public interface EventMarker extends kotlin.Function {
}
