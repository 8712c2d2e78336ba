// Stand-in for Minecraft 1.21.1's MenuType: builds the client-side menu for an open-screen packet.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(ChestMenu::threeRows, FeatureFlagSet.DEFAULT);
    public static final MenuType<MerchantMenu> MERCHANT = new MenuType<>(MerchantMenu::new, FeatureFlagSet.DEFAULT);

    private final MenuSupplier<T> constructor;

    /**
     * The feature set is ignored; the game keeps it as the type's required features.
     */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) { this.constructor = constructor; }

    public T create(int id, Inventory inventory) { return constructor.create(id, inventory); }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory);
    }
}
