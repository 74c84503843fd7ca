/*
 * Callback that gives a parsed concept on success or an error message on failure.
 */
package com.midenix.driver_app.api;

import com.midenix.driver_app.models.concept.ConceptData;

public interface ConceptApiRequestListener {

    void onSuccess(ConceptData response);
    void onError(String message);
}
