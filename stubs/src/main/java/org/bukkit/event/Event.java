// Stand-in for org.bukkit.event.Event of the Bukkit API: what the server hands to listeners.
package org.bukkit.event;

public abstract class Event {
}
