/*
 * Callback given each finished request with its filled response, or null on cancel.
 */
package app.http;

public interface RequestHandler {
    void handle(HttpRequest request, ResponseHolder response);
}
