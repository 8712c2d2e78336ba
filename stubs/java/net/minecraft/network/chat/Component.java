// Stand-in for Minecraft 1.21.1's Component (text without styling).
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents getContents();

    default String getString() { return getContents().text(); }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text)); }

    static MutableComponent translatable(String key) { return new MutableComponent(new TranslatableContents(key)); }

    static Component empty() { return literal(""); }
}
