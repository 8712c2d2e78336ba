// Stand-in for Minecraft 1.21.1's ServerboundContainerClickPacket (without the predicted slot map).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

public class ServerboundContainerClickPacket implements Packet<ServerGamePacketListenerImpl> {
    private final int containerId;
    private final int stateId;
    private final int slotNum;
    private final int buttonNum;
    private final ClickType clickType;
    private final ItemStack carriedItem;

    public ServerboundContainerClickPacket(int containerId, int stateId, int slotNum, int buttonNum, ClickType clickType, ItemStack carriedItem) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slotNum = slotNum;
        this.buttonNum = buttonNum;
        this.clickType = clickType;
        this.carriedItem = carriedItem.copy();
    }

    public int getContainerId() { return containerId; }

    public int getStateId() { return stateId; }

    public int getSlotNum() { return slotNum; }

    public int getButtonNum() { return buttonNum; }

    public ClickType getClickType() { return clickType; }

    public ItemStack getCarriedItem() { return carriedItem; }

    @Override public void handle(ServerGamePacketListenerImpl listener) { listener.handleContainerClick(this); }
}
