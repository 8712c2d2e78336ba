/*
 * Reads and writes MouseHandler's stored cursor position. The setters change only these fields and
 * do not move the system cursor.
 */
package me.belrovia.mods.windowedguis.mixin.accessor;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MouseHandler.class)
public interface MouseHandlerAccessor {
    @Accessor("xpos")
    double windowedguis$getXpos();

    @Accessor("xpos")
    void windowedguis$setXpos(double xpos);

    @Accessor("ypos")
    double windowedguis$getYpos();

    @Accessor("ypos")
    void windowedguis$setYpos(double ypos);
}
