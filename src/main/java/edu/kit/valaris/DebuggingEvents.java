package edu.kit.valaris;

/**
 * Enumeration to list all major Events which might be called during runtime to
 * toggle features.
 */
public enum DebuggingEvents {

    /**
     * Master flag to disable debug flags of all sub-categories.
     */
    DEBUG(false),

    /**
     * At the end of the generation process, exports the generation into an SVG.
     */
    ROAD_EXPORT_AFTER_GENERATION(false),

    /**
     * After the collision-generation process, diverse collision events are
     * exported into clean SVGs.
     */
    COLLISION_EXPORT_AFTER_GENERATE(false),

    /**
     * Only the player race properties are considered. Default: false
     */
    PLAYER_ONLY_MODE(false),

    /**
     * Debug Camera in a BirdViewPerspective.
     */
    CAMERA_2D_PERSPECTIVE(false),

    /**
     * Decouples playerproperty and deactivates renderification of properties.
     */
    FLYCAM_MODE(false),

    /**
     * Enables the JME Statistics View in greater detail.
     */
    TKGraphics(false),

    /**
     * No collision tiles, no traffic, linear generation.
     */
    NO_COLLISIONS(false),

    /**
     * Shows collision tiles, traffic removed
     */
    COLLISION_VISUALISATION(false);

    /**
     * Static, so it is one flag shared by the whole enum. It is separate from the per-constant
     * flags and is not gated by DEBUG.
     */
    private static boolean minimalRender = false;

    private boolean active;

    /**
     * Creates a debug event and stores its activity status.
     *
     * @param activity the activity status of the specified event
     */
    private DebuggingEvents(final boolean activity) {
        this.active = activity;
    }

    /**
     * Returns the activity status of this event.
     *
     * @return the activity status
     */
    public boolean isActive() {
        // For DEBUG itself this reduces to its own flag. Every other constant counts only while
        // DEBUG is also set. All constants start false and only the constructor assigns this
        // private field, so the call always returns false.
        return DebuggingEvents.DEBUG.active && this.active;
    }

    /**
     * This is a helper method which can disable renderifier functionality in
     * order to boost performance hard. Pressing this will permanently disable
     * rendering capabilities. Caution!
     */
    public static void setMinimalRender() {
        // One-way switch: nothing resets the flag, so it stays true for the rest of the run.
        minimalRender = true;
    }

    /**
     * Returns the minimal render status.
     *
     * @return the minimalRender-status
     */
    public static boolean isMinimalGrafik() {
        return minimalRender;
    }
}
