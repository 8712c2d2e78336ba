/*
 * Reads and writes the private synchronizer field of AbstractContainerMenu, so ServerPlayerMixin
 * can test which synchronizer a menu uses and replace it without calling a setter method.
 */
package me.belrovia.mods.windowedguis.mixin.accessor;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerMenu.class)
public interface AbstractContainerMenuAccessor {

    @Accessor("synchronizer")
    ContainerSynchronizer windowedguis$getSynchronizer();

    @Accessor("synchronizer")
    void windowedguis$setSynchronizerField(ContainerSynchronizer synchronizer);
}
