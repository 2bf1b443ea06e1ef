// Stand-in for NeoForge 21.1 (not NeoForged's code): only what Custom Discs and the launcher call.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/** Posted on each mod bus at the registry step; every DeferredRegister binds its holders. */
public class RegisterEvent extends Event {
}
