// Stand-in for NeoForge's key conflict context: where a key mapping is live.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    /** Whether a mapping in this context and one in the other can be triggered by the same key. */
    boolean conflicts(IKeyConflictContext other);
}
