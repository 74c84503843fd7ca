/*
 * Lazily created singleton that builds a new header map on every call from the current
 * AuthSettings values.
 */
package com.midenix.driver_app.api;

import com.midenix.driver_app.settings.AuthSettings;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The request headers of the backend: the JSON:API media type, the login token and the concept
 */
public class ApiHeaders {

    private static ApiHeaders instance;

    public static ApiHeaders getInstance() {
        if (instance == null) {
            instance = new ApiHeaders();
        }
        return instance;
    }

    /**
     * Starts from the concept-free map and adds Solo-Concept, so both variants share the same
     * Accept and Authorization rules.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = getHeadersWithoutConceptID();
        headers.put("Solo-Concept", AuthSettings.getInstance().getConceptIDTrue());
        return headers;
    }

    public Map<String, String> getHeadersWithoutConceptID() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.api+json");
        String token = AuthSettings.getInstance().getToken();
        // A null, empty or whitespace-only token leaves Authorization out rather than sending a
        // bare Bearer.
        if (StringUtils.isNotBlank(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
