/*
 * Holds one concept record: an id, a type string and an attributes object that starts non-null, so
 * callers can read fields on it without a null check.
 */
package com.midenix.driver_app.models.concept;

public class Concept {

    public String id;

    public String type;

    public ConceptAttributes attributes = new ConceptAttributes();

}
