// Stand-in for NeoForge's built-in key conflict contexts.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    /** Live everywhere, so it conflicts with every context. */
    UNIVERSAL,
    /** Live while a screen is open. */
    GUI,
    /** Live while playing, with no screen open. */
    IN_GAME;

    @Override
    public boolean conflicts(IKeyConflictContext other) {
        return this == UNIVERSAL || other == UNIVERSAL || this == other;
    }
}
