/*
 * Extends RestTemplate so that every call it adds carries an HTTP Basic Authorization header built
 * from a stored username and password. Each public method funnels into authorizedRestCall, which
 * builds a header-only request through secureGetRequest and getBase64Credentials, sends it with
 * postForEntity and returns the response body as a String. The credentials are read when each
 * request is built, so setUsernamePassword affects all later calls.
 */
package com.miravex.devicecommons;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AuthorizedRestTemplate extends RestTemplate {
    private String username;
    private String password;

    public AuthorizedRestTemplate(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Takes effect on the next call, because the header is rebuilt from these fields for every
     * request.
     */
    public void setUsernamePassword(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public ResponseEntity<String> secureGetForObject(String url, Object... urlVariables) {
        return authorizedRestCall(this, url, urlVariables);
    }

    public ResponseEntity<String> secureGetForEntity(String url, Object... urlVariables) {
        return authorizedRestCall(this, url, urlVariables);
    }

    public ResponseEntity<String> secureGetForEntity(String url) {
        return authorizedRestCall(this, url);
    }

    /**
     * Sends a POST, not a GET, with no body; urlVariables fill the URI template placeholders in
     * order, so a url ending in {id} with the variable 7 ends in 7.
     */
    private ResponseEntity<String> authorizedRestCall(RestTemplate restTemplate, String url, Object... urlVariables) {
        HttpEntity<String> request = secureGetRequest();

        return restTemplate.postForEntity(url, request, String.class, urlVariables);
    }

    private ResponseEntity<String> authorizedRestCall(RestTemplate restTemplate, String url) {
        HttpEntity<String> request = secureGetRequest();

        // The empty array lets the varargs postForEntity overload expand a url that has no
        // template variables.
        return restTemplate.postForEntity(url, request, String.class,new Object[0]);
    }

    private HttpEntity<String> secureGetRequest() {
        HttpHeaders requestHeaders = new HttpHeaders();

        requestHeaders.add("Authorization", "Basic " + getBase64Credentials());

        return new HttpEntity<>(requestHeaders);
    }

    private String getBase64Credentials() {
        // Joined as username:password before encoding, the form the Basic scheme expects; a null
        // field becomes the text null.
        String credentials = username + ":" + password;
        return Base64Helper.encode(credentials);
    }
}
