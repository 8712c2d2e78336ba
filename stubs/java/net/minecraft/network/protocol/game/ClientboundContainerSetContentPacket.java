// Stand-in for Minecraft 1.21.1's ClientboundContainerSetContentPacket: every slot and the cursor.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetContentPacket implements Packet<ClientPacketListener> {
    private final int containerId;
    private final int stateId;
    private final NonNullList<ItemStack> items;
    private final ItemStack carriedItem;

    public ClientboundContainerSetContentPacket(int containerId, int stateId, NonNullList<ItemStack> items, ItemStack carried) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.items = NonNullList.withSize(items.size(), ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++) this.items.set(i, items.get(i).copy());
        this.carriedItem = carried.copy();
    }

    public int getContainerId() { return containerId; }

    public int getStateId() { return stateId; }

    public NonNullList<ItemStack> getItems() { return items; }

    public ItemStack getCarriedItem() { return carriedItem; }

    @Override public void handle(ClientPacketListener listener) { listener.handleContainerContent(this); }
}
