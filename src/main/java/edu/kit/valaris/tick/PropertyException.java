package edu.kit.valaris.tick;

/**
 * Thrown when a property cannot be placed into a {@link DynamicGameObject}, for example when a
 * swap asks for a property index that is not unique.
 */
public class PropertyException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     */
    public PropertyException(String message) {
        super(message);
    }
}
