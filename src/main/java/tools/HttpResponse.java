/*
 * Plain mutable result record, and HttpFetcher fills every field before returning it.
 */
package tools;

/**
 * What a server answered to one HttpFetcher request.
 */
public final class HttpResponse {
    public int responseCode;
    public int requestId;
    public StringBuilder content;
    public String mimeType;
    public String encoding;
}
