// Stand-in for Minecraft 1.21.1's Options: the inventory key (E) and the operator-items-tab option.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    private final OptionInstance<Boolean> operatorItemsTab = new OptionInstance<>(false);

    public OptionInstance<Boolean> operatorItemsTab() { return operatorItemsTab; }
}
