package app.functions;

public interface ScopeMarker extends runtime.Function {
}
