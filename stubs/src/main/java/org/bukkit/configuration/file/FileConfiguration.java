package org.bukkit.configuration.file;

// Stand-in for the server API: FileConfiguration, written from the plug-in's callers.
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.MemorySection;

/** A root section that can be written to and read from a file. */
public abstract class FileConfiguration extends MemorySection {
    public abstract String saveToString();

    /** Replaces the contents with the parsed text; IllegalArgumentException when it is not valid. */
    public abstract void loadFromString(String contents);

    /** Writes the configuration, creating the parent folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void save(String file) throws IOException {
        save(new File(file));
    }

    public void load(File file) throws IOException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }
}
