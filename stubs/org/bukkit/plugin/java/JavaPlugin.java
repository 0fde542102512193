// Stand-in for the Bukkit API: only the members this project calls, and the set-up the stand-in server gives.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin, CommandExecutor {

    private String name;
    private Logger logger;
    private File dataFolder;

    /** Called by the server before {@link #onEnable()}. */
    public final void init(String name, File dataFolder) {
        this.name = name;
        this.logger = Logger.getLogger(name);
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    @Override
    public final String getName() {
        return name;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    /** This plugin's own command of that name, or null. */
    public final PluginCommand getCommand(String commandName) {
        String key = name.toLowerCase(Locale.ROOT) + ":" + commandName.toLowerCase(Locale.ROOT);
        return Bukkit.getCommandMap().getKnownCommands().get(key) instanceof PluginCommand command
                && command.getPlugin() == this ? command : null;
    }
}
