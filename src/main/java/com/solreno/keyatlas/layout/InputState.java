package com.solreno.keyatlas.layout;

/**
 * How a key reads on the map, by the number of actions bound to it.
 */
public enum InputState {
    /** Nothing bound to it. */
    FREE,
    /** One action. */
    SINGLE,
    /** Several actions. */
    SHARED;

    public static InputState of(int actions) {
        // Zero and negative counts both read as free.
        if (actions <= 0) return FREE;
        return actions == 1 ? SINGLE : SHARED;
    }
}
