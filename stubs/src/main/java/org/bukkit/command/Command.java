/*
 * Declares no abstract execute method, unlike Bukkit's Command, so subclasses need not run
 * anything when the command is used.
 */
package org.bukkit.command;

// Stand-in for the server API: Command, written from the plug-in's callers.
import java.util.ArrayList;
import java.util.List;

/** A named command with its description, usage, permission and aliases. */
public abstract class Command {
    private final String name;
    private String description = "";
    private String usage;
    private String permission;
    private String permissionMessage;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) {
        this.name = name;
        this.usage = "/" + name;
    }

    public String getName() {
        return name;
    }

    public Command setDescription(String description) {
        this.description = description == null ? "" : description;
        return this;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermissionMessage() {
        return permissionMessage;
    }

    public void setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + ")";
    }
}
