package com.renriza.mobilesdk;

/**
 * Encapsulates information needed to make a web request for a specific endpoint
 */
class RestEndpoint {
    private HttpMethod method;
    private String urlTemplate;

    RestEndpoint(HttpMethod method, String urlTemplate) {
        this.method = method;
        this.urlTemplate = urlTemplate;
    }

    HttpMethod getMethod() {
        return method;
    }

    /**
     * Tokens fill the template's format specifiers in order, e.g. "a/%s/b" with "x" gives "a/x/b".
     * With null tokens the template is returned unformatted. Too few tokens makes String.format
     * throw MissingFormatArgumentException.
     */
    String buildUrl(String... urlTokens) {
        return urlTokens != null ? String.format(urlTemplate, (Object[]) urlTokens) : urlTemplate;
    }

    enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }
}
