// Stand-in for Minecraft 1.21.1's TranslatableContents: a translation key; with no language files
// loaded it reads as the key itself, as an untranslated key does in the game.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key) implements ComponentContents {
    public String getKey() { return key; }

    @Override public String text() { return key; }
}
