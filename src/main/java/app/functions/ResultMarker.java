package app.functions;

public interface ResultMarker extends runtime.Function {
}
