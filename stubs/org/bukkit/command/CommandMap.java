// Stand-in for the Bukkit API: only the members this project calls, and those the stand-in server uses.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CommandMap {

    private final Map<String, Command> knownCommands = new LinkedHashMap<>();

    /** Every registered label and alias, bare and as {@code prefix:label}, to its command. */
    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    public void register(String prefix, Command command, List<String> aliases) {
        List<String> labels = new ArrayList<>(List.of(command.getName()));
        labels.addAll(aliases);
        for (String label : labels) {
            String key = label.toLowerCase(Locale.ROOT);
            knownCommands.put(key, command);
            knownCommands.put(prefix.toLowerCase(Locale.ROOT) + ":" + key, command);
        }
    }

    /** Runs one command line as the sender; an unknown command is answered as unknown. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        Command command = knownCommands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
