/*
 * Reads the creative inventory screen's private scrolling flag, which tells whether its item list
 * scrollbar is being dragged.
 */
package me.belrovia.mods.windowedguis.mixin.accessor;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeModeInventoryScreenAccessor {
    @Accessor("scrolling")
    boolean windowedguis$isScrolling();
}
