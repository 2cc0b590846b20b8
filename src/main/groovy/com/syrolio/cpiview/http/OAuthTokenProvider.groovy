/*
 * Fetches a client_credentials token through the given HttpClient's postForm and caches it in
 * instance fields. The cached token is reused until ten seconds before the expiry the server
 * reported.
 */
package com.syrolio.cpiview.http

import groovy.json.JsonSlurper

/**
 * OAuth2 client_credentials 토큰 공급자.
 * 만료 전까지 토큰을 캐싱하고 만료되면 재발급합니다.
 */
class OAuthTokenProvider {
    private final HttpClient http
    private String accessToken
    /**
     * Zero is already in the past, so the first call always fetches a token.
     */
    private long expiresAt = 0

    OAuthTokenProvider(HttpClient http) {
        this.http = http
    }

    String getToken(String tokenUrl, String clientId, String clientSecret) {
        if (accessToken && System.currentTimeMillis() < expiresAt) {
            return accessToken
        }

        def response = http.postForm(tokenUrl, [
            grant_type: 'client_credentials',
            client_id: clientId,
            client_secret: clientSecret
        ])

        def json = new JsonSlurper().parseText(response)
        accessToken = json.access_token
        // 만료 10초 전에 재발급하도록 여유를 둠
        expiresAt = System.currentTimeMillis() + (json.expires_in * 1000) - 10000

        return accessToken
    }
}
