// Stand-in for NeoForge's loader: which side of the game a mod runs on.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
