package app.functions;

public interface StateMarker extends runtime.Function {
}
