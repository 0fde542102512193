// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit;

import org.bukkit.command.CommandMap;

public final class Bukkit {

    private static final CommandMap COMMAND_MAP = new CommandMap();

    private Bukkit() {
    }

    public static CommandMap getCommandMap() {
        return COMMAND_MAP;
    }
}
