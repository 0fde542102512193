package mcast.commanddump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import server.StandInServer;

class McastCommandDumpPluginTest {

    @TempDir
    Path serverFolder;

    private final List<String> told = new ArrayList<>();
    private final CommandSender sender = told::add;

    @Test
    void commandDumpWritesGroupedCommands() throws IOException {
        // start clears the shared command map first, so only stop and the plugins found on the
        // class path are registered.
        StandInServer.start(serverFolder.toFile());

        assertTrue(Bukkit.getCommandMap().dispatch(sender, "commanddump"));

        assertEquals(List.of("Command dump saved to command_dump.yml"), told);
        Object dump = new Yaml().load(Files.readString(serverFolder.resolve("plugins/McastCommandDump/command_dump.yml")));
        // List order counts here: each group's labels come out sorted, since stop was registered
        // before minecraft:stop.
        assertEquals(Map.of("McastCommandDump", List.of("commanddump", "mcastcommanddump:commanddump"),
                "minecraft", List.of("minecraft:stop", "stop")), dump);
    }

    @Test
    void failureIsToldAndCommandsOfOtherNamesAreDeclined() throws IOException {
        Files.createDirectories(serverFolder.resolve("plugins"));
        // A plain file at the data-folder path makes writing the dump fail.
        Files.writeString(serverFolder.resolve("plugins/McastCommandDump"), "not a folder");
        StandInServer.start(serverFolder.toFile());
        Map<String, Command> known = Bukkit.getCommandMap().getKnownCommands();
        // The plugin is reached through its registered command, which works because JavaPlugin
        // also implements CommandExecutor.
        CommandExecutor plugin = (CommandExecutor) ((PluginCommand) known.get("commanddump")).getPlugin();

        assertTrue(plugin.onCommand(sender, known.get("commanddump"), "commanddump", new String[0]));
        assertEquals(1, told.size());
        assertTrue(told.get(0).startsWith("Failed to create command dump: "), told.get(0));
        // stop is the built-in command, not the plugin's, so onCommand returns false.
        assertFalse(plugin.onCommand(sender, known.get("stop"), "stop", new String[0]));
    }

    @Test
    void groupsByNamespaceThenOwningPluginThenOtherRegistrations() {
        Command teleport = command("tp");
        Command orphan = command("orphan");
        PluginCommand pluginCommand = new PluginCommand("pl", () -> "Owner");
        Map<String, Command> registered = new LinkedHashMap<>();
        registered.put("pl", pluginCommand);
        registered.put("Owner:pl", pluginCommand);
        registered.put(" TP ", teleport);
        registered.put("minecraft:tp", teleport);
        registered.put("bukkit:tp", teleport);
        registered.put("orphan", orphan);
        registered.put(null, orphan);
        registered.put(" ", orphan);
        registered.put("gone", null);

        // ' TP ' becomes tp and Owner:pl becomes owner:pl; null or blank keys and null commands
        // drop out; bare tp joins bukkit, pl joins its plugin's name Owner, and orphan, with no
        // namespaced key, goes to unknown.
        assertEquals("{bukkit=[bukkit:tp, tp], minecraft=[minecraft:tp], Owner=[owner:pl, pl], unknown=[orphan]}",
                McastCommandDumpPlugin.collectGroupedCommands(registered).toString());
    }

    private static Command command(String name) {
        return new Command(name) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                return true;
            }
        };
    }
}
