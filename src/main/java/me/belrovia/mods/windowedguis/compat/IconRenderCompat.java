/*
 * Wraps item and entity icon drawing; entity drawing reports failure through its return value
 * instead of throwing.
 */
package me.belrovia.mods.windowedguis.compat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class IconRenderCompat {

    private IconRenderCompat() {
    }

    public static void renderItem(GuiGraphics gg, ItemStack stack, int x, int y) {
        gg.renderItem(stack, x, y);
    }

    public static boolean renderEntity(GuiGraphics gg, int x, int y, int size, int scale, LivingEntity entity) {
        try {
            // Draws the entity inside the square from (x, y) to (x + size, y + size), facing the
            // fixed point (0, 0); any exception becomes a false return.
            InventoryScreen.renderEntityInInventoryFollowsMouse(gg, x, y, x + size, y + size, scale, 0.0625f, 0, 0, entity);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
