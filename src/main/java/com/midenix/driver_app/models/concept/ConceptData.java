/*
 * Holds one Concept in its data field, for JSON whose top-level key is data.
 */
package com.midenix.driver_app.models.concept;

public class ConceptData {

    public Concept data;
}
