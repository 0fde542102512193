// Stand-in for the Minecraft server: loads each plugin.yml on the class path, enables its plugin and
// runs console commands read from standard input, one a line, until "stop" or the end of input.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

    private static final Logger LOGGER = Logger.getLogger("Server");
    private static boolean running;

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "."));
        CommandSender console = System.out::println;
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; running && (line = input.readLine()) != null; ) {
            if (!line.isBlank()) {
                Bukkit.getCommandMap().dispatch(console, line);
            }
        }
    }

    /** Registers the built-in commands, then loads and enables every plugin whose plugin.yml is on the class path. */
    public static void start(File serverFolder) throws IOException {
        running = true;
        CommandMap commandMap = Bukkit.getCommandMap();
        commandMap.getKnownCommands().clear();
        // Only stop is built in here, and it just ends the console loop; a real server registers
        // many more commands and shuts itself down.
        commandMap.register("minecraft", new Command("stop") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                sender.sendMessage("Stopping the server");
                running = false;
                return true;
            }
        }, List.of());
        for (URL url : Collections.list(StandInServer.class.getClassLoader().getResources("plugin.yml"))) {
            Map<String, Object> description;
            try (InputStream in = url.openStream()) {
                description = new Yaml().load(in);
            }
            String name = (String) description.get("name");
            try {
                JavaPlugin plugin = Class.forName((String) description.get("main"))
                        .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
                plugin.init(name, new File(serverFolder, "plugins/" + name));
                // A plugin.yml without a commands map throws here, so the plugin is logged as not
                // enabled, whereas Bukkit loads such plugins.
                Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
                commands.forEach((label, properties) -> commandMap.register(name,
                        new PluginCommand(label, plugin), aliases(properties == null ? null : properties.get("aliases"))));
                plugin.onEnable();
            } catch (Exception | LinkageError exception) {
                LOGGER.log(Level.SEVERE, "Could not enable " + name, exception);
                commandMap.getKnownCommands().values().removeIf(command
                        -> command instanceof PluginCommand pluginCommand && pluginCommand.getPlugin().getName().equals(name));
            }
        }
    }

    private static List<String> aliases(Object aliases) {
        if (aliases instanceof List<?> list) {
            return list.stream().map(String::valueOf).toList();
        }
        return aliases == null ? List.of() : List.of(aliases.toString());
    }
}
