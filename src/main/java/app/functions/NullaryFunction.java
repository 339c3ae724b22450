/*
 * Zero-argument Kotlin Function type whose invoke returns a value R.
 */
package app.functions;

public interface NullaryFunction<R> extends kotlin.Function {
  R invoke();
}
