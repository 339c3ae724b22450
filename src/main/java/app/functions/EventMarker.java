package app.functions;

public interface EventMarker extends runtime.Function {
}
