/*
 * Carries an HTTP failure's status, URL and raw response body, and builds a message that shows
 * '<empty>' when the body is null or empty.
 */
package com.syrolio.cpiview.http

class HttpException extends RuntimeException {
    final int status
    final String url
    final String responseBody

    HttpException(int status, String message, String url, String responseBody) {
        super("HTTP ${status} ${message} for ${url}\n" +
              "Response body:\n${responseBody ?: '<empty>'}")
        this.status = status
        this.url = url
        this.responseBody = responseBody
    }
}
