/*
 * A Kotlin Function type taking two arguments and returning R.
 */
package app.functions;

public interface BinaryFunction<T1,T2,R> extends kotlin.Function {
  R invoke(T1 args1,T2 args2);
}
