// Stand-in for Minecraft 1.21.1's MerchantScreen: the villager trading screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    /**
     * Trade offers are neither listed nor selectable in this stub.
     */
    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageWidth = 276;
        inventoryLabelX = 107;
    }
}
