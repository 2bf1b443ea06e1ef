// Stand-in for NeoForge 21.1 (not NeoForged's code): only what Custom Discs and the launcher call.
package net.neoforged.bus.api;

public abstract class Event {
}
