/*
 * Small helpers over game registries and widgets. They map items and blocks to registry ids and
 * back, format item stacks as short text, and wrap button construction and widget position access.
 */
package me.belrovia.mods.windowedguis.compat;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class McCompat {
    private McCompat() {
    }

    /**
     * Reads the id from the item's built-in registry holder; a null item, or any failure reading
     * the holder, gives null.
     */
    public static ResourceLocation itemKey(Item item) {
        if (item == null) {
            return null;
        }
        try {
            return item.builtInRegistryHolder().key().location();
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static ResourceLocation blockKey(Block block) {
        if (block == null) {
            return null;
        }
        try {
            return block.builtInRegistryHolder().key().location();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Looks the id up in the item registry and returns null when nothing is registered under it.
     */
    public static Item itemFromKey(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        return BuiltInRegistries.ITEM.getOptional(id).orElse(null);
    }

    /**
     * Gives only the path part of the id, so an item with id minecraft:chest gives "chest". Empty
     * or null stacks give "EMPTY", and items without an id give "unknown".
     */
    public static String itemPath(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "EMPTY";
        }
        ResourceLocation id = itemKey(stack.getItem());
        return id == null ? "unknown" : id.getPath();
    }

    public static String describe(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "EMPTY";
        }
        // A stack of 3 with id minecraft:chest gives "3x chest".
        return stack.getCount() + "x " + itemPath(stack);
    }

    /**
     * Builds a button with the given message and click handler, placed at (x, y) and sized w by h.
     */
    public static Button button(int x, int y, int w, int h, Component msg, Button.OnPress onPress) {
        return Button.builder(msg, onPress).bounds(x, y, w, h).build();
    }

    public static int widgetX(AbstractWidget widget) {
        return widget.getX();
    }

    public static int widgetY(AbstractWidget widget) {
        return widget.getY();
    }

    public static void setWidgetY(AbstractWidget widget, int y) {
        widget.setY(y);
    }

    public static void setWidgetX(AbstractWidget widget, int x) {
        widget.setX(x);
    }
}
