package app.functions;

public interface RequestMarker extends runtime.Function {
}
