/*
 * Kinds of objects placed on the road when a map is set up.
 */
package edu.kit.valaris.datastructure;

public enum InitializationObjectType {

    VEHICLE, ITEMBOX;

}
