/*
 * Holds the status code and body as final public fields, both fixed once by the constructor.
 */
package app.network;

/** The status code and body of an HttpRequest. */
public class HttpResponse {

    public final int code;
    public final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
