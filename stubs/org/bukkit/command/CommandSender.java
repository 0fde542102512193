// Stand-in for the Bukkit API: only the members this project calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
