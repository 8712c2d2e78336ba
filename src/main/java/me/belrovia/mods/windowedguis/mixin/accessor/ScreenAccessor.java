/*
 * Exposes Screen's renderables, children and narratables lists. Each accessor returns the field's
 * list object itself, so adding or removing entries changes what the screen draws, sends input to
 * and narrates.
 */
package me.belrovia.mods.windowedguis.mixin.accessor;

import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Screen.class)
public interface ScreenAccessor {
    @Accessor("renderables")
    List<Object> windowedguis$getRenderables();

    @Accessor("children")
    List<GuiEventListener> windowedguis$getChildren();

    @Accessor("narratables")
    List<NarratableEntry> windowedguis$getNarratables();
}
