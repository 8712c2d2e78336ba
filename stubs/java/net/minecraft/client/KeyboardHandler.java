// Stand-in for Minecraft 1.21.1's KeyboardHandler: key and character callbacks. With a screen open,
// NeoForge's ScreenEvent.*.Pre is posted first; with none, the inventory key opens the inventory.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action != 0) {
                if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers)).isCanceled()) screen.keyPressed(key, scanCode, modifiers);
            } else if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyReleased.Pre(screen, key, scanCode, modifiers)).isCanceled()) {
                screen.keyReleased(key, scanCode, modifiers);
            }
        } else if (action == 1 && minecraft.player != null && minecraft.options.keyInventory.matches(key, scanCode)) {
            // Opens the inventory during the key press itself; the game only counts the click here
            // and opens the screen on its next tick.
            minecraft.setScreen(new InventoryScreen(minecraft.player));
        }
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, (char) codePoint, modifiers)).isCanceled()) {
            screen.charTyped((char) codePoint, modifiers);
        }
    }
}
