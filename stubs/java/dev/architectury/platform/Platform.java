// Stand-in for Architectury's Platform: the game's config folder is the directory named by the
// system property host.configDir (default "config"), so runs and tests can use their own folder.
package dev.architectury.platform;

import java.nio.file.Path;

public final class Platform {
    private Platform() {}

    public static Path getConfigFolder() {
        return Path.of(System.getProperty("host.configDir", "config"));
    }
}
