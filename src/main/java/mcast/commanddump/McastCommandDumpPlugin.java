/*
 * Registers the plugin as executor of the commanddump command and, when run, snapshots the
 * server's known-command map, groups every key under a namespace, and writes each group as a YAML
 * list into the plugin's data folder. Grouping makes two passes over the same snapshot: the first
 * records, for each command object, the alphabetically first namespace it is registered under, and
 * the second falls back on that record for bare keys of commands that are not plugin commands.
 * Output goes to a temporary file that is then moved over the dump file, atomically where the file
 * system allows.
 */
package mcast.commanddump;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Dumps each currently registered Bukkit command, including alias commands, into a grouped YAML file.
 */
public final class McastCommandDumpPlugin extends JavaPlugin {

    private static final String COMMAND_NAME = "commanddump";
    private static final String OUTPUT_FILE_NAME = "command_dump.yml";

    @Override
    public void onEnable() {
        // A missing plugin.yml entry makes enabling fail here with a clear message instead of
        // leaving the command without an executor.
        PluginCommand pluginCommand = Objects.requireNonNull(getCommand(COMMAND_NAME),
                "Command '" + COMMAND_NAME + "' is not defined in plugin.yml");
        pluginCommand.setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false for any other command lets Bukkit show that command's usage text.
        if (!command.getName().equalsIgnoreCase(COMMAND_NAME)) {
            return false;
        }

        try {
            // Copying the live map gives both grouping passes one fixed snapshot, iterated in the
            // same order.
            Map<String, Command> registeredCommands = new LinkedHashMap<>(Bukkit.getCommandMap().getKnownCommands());
            Map<String, Set<String>> groupedCommands = collectGroupedCommands(registeredCommands);
            Path outputFile = writeDump(groupedCommands);
            sender.sendMessage("Command dump saved to " + OUTPUT_FILE_NAME);
            getLogger().info("Command dump saved to " + outputFile.toAbsolutePath());
        } catch (Exception exception) {
            // Some exceptions carry no message, so the class name keeps the report non-empty.
            String detail = exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
            String message = "Failed to create command dump: " + detail;
            getLogger().log(Level.SEVERE, message, exception);
            sender.sendMessage(message);
        }
        // Failures are already reported to the sender, so this returns true and Bukkit never adds
        // usage text.
        return true;
    }

    /**
     * Groups registered command keys by namespace whenever the key is namespaced.
     *
     * <p>Keys without a namespace are grouped under the owning plugin's name for plugin commands; otherwise
     * under a namespace the same command is registered with, falling back to {@code unknown}.</p>
     *
     * @param registeredCommands registered Bukkit commands keyed by command label or alias
     * @return map grouping normalized command keys alphabetically under their resolved namespace
     */
    static Map<String, Set<String>> collectGroupedCommands(Map<String, Command> registeredCommands) {
        // Keys are already lowercase, but plugin names may not be; with this comparator
        // "Essentials" and "essentials" share one group, keeping the spelling inserted first.
        Map<String, Set<String>> grouped = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Map<Command, String> namespacesByCommand = collectNamespaces(registeredCommands);

        for (Map.Entry<String, Command> entry : registeredCommands.entrySet()) {
            String normalizedKey = normalizeKey(entry.getKey());
            Command registeredCommand = entry.getValue();
            // Null or blank keys and null commands are skipped rather than grouped.
            if (normalizedKey == null || registeredCommand == null) {
                continue;
            }

            String groupName = resolveGroupName(normalizedKey, registeredCommand, namespacesByCommand);
            grouped.computeIfAbsent(groupName, ignored -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER)).add(normalizedKey);
        }

        return grouped;
    }

    private static Map<Command, String> collectNamespaces(Map<String, Command> registeredCommands) {
        // Entries are matched by instance, so only keys that map to the very same Command object
        // pool their namespaces, whatever Command's equals does.
        Map<Command, String> namespaces = new IdentityHashMap<>();
        for (Map.Entry<String, Command> entry : registeredCommands.entrySet()) {
            String normalizedKey = normalizeKey(entry.getKey());
            Command registeredCommand = entry.getValue();
            String namespace = namespaceOf(normalizedKey);
            if (registeredCommand == null || namespace == null) {
                continue;
            }
            // With keys "minecraft:tp" and "bukkit:tp" on one instance, the merge keeps "bukkit"
            // whichever key comes first.
            namespaces.merge(registeredCommand, namespace, McastCommandDumpPlugin::firstAlphabetically);
        }
        return namespaces;
    }

    private static String resolveGroupName(String normalizedKey, Command command, Map<Command, String> namespacesByCommand) {
        String namespace = namespaceOf(normalizedKey);
        if (namespace != null) {
            return namespace;
        }
        // For a bare key, the owning plugin's name takes precedence over any namespace recorded
        // for the instance.
        if (command instanceof PluginCommand pluginCommand) {
            return pluginCommand.getPlugin().getName();
        }
        // A bare "tp" whose instance is also registered as "minecraft:tp" lands in "minecraft";
        // with no namespaced key anywhere it lands in "unknown".
        return namespacesByCommand.getOrDefault(command, "unknown");
    }

    private static String normalizeKey(String key) {
        if (key == null || key.isBlank()) {
            return null;
        }
        // Locale.ROOT keeps lowercasing independent of the server's default locale, such as
        // Turkish dotted and dotless i.
        return key.trim().toLowerCase(Locale.ROOT);
    }

    private static String namespaceOf(String normalizedKey) {
        if (normalizedKey == null) {
            return null;
        }
        int separator = normalizedKey.indexOf(':');
        // Both a missing colon (-1) and a leading colon (0) mean no namespace, so ":cmd" counts as
        // a bare key.
        if (separator <= 0) {
            return null;
        }
        String namespace = normalizedKey.substring(0, separator).trim();
        return namespace.isEmpty() ? null : namespace;
    }

    private static String firstAlphabetically(String first, String second) {
        int comparison = String.CASE_INSENSITIVE_ORDER.compare(first, second);
        // Ties under the case-insensitive order are settled case-sensitively, so "Foo" versus
        // "foo" gives "Foo" in either argument order.
        return comparison != 0 ? comparison < 0 ? first : second : first.compareTo(second) <= 0 ? first : second;
    }

    private Path writeDump(Map<String, Set<String>> groupedCommands) throws IOException {
        Path dataFolder = getDataFolder().toPath();
        Files.createDirectories(dataFolder);

        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<String, Set<String>> entry : groupedCommands.entrySet()) {
            // Each group becomes a list in its set's sorted order.
            yaml.set(entry.getKey(), new ArrayList<>(entry.getValue()));
        }

        Path outputFile = dataFolder.resolve(OUTPUT_FILE_NAME);
        // Creating the temporary file beside the target keeps the move on one file system, where
        // an atomic move can succeed.
        Path temporaryFile = Files.createTempFile(dataFolder, "command_dump-", ".tmp");
        try {
            Files.writeString(temporaryFile, yaml.saveToString(), StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING);
            replaceAtomicallyWhenSupported(temporaryFile, outputFile);
        } finally {
            // After a successful move the temporary path is gone, so this only removes leftovers
            // when writing or moving failed.
            Files.deleteIfExists(temporaryFile);
        }
        return outputFile;
    }

    private static void replaceAtomicallyWhenSupported(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException exception) {
            // Without atomic support the target is still replaced, but a reader may see it
            // mid-replacement.
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
