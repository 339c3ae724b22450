package app.functions;

public interface NullaryFunction<R> extends runtime.Function {
  R invoke();
}
