// Stand-in for Minecraft 1.21.1's InventoryScreen: the player's inventory (menu id 0) with the recipe
// book button, which shifts the GUI right while the book is shown.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();
    private final Player player;

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
        this.player = player;
        titleLabelX = 97;
    }

    /**
     * Always lays out the survival inventory; the game opens the creative screen instead when the
     * game mode has infinite items.
     */
    @Override
    protected void init() {
        super.init();
        recipeBookComponent.init(width, height, minecraft, width < 379);
        leftPos = recipeBookComponent.updateScreenPosition(width, imageWidth);
        addRenderableWidget(Button.builder(Component.literal("R"), b -> {
            recipeBookComponent.toggleVisibility();
            leftPos = recipeBookComponent.updateScreenPosition(width, imageWidth);
            b.setPosition(leftPos + 104, height / 2 - 22);
        }).bounds(leftPos + 104, height / 2 - 22, 20, 18).build());
    }

    public RecipeBookComponent getRecipeBookComponent() { return recipeBookComponent; }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        renderEntityInInventoryFollowsMouse(graphics, leftPos + 26, topPos + 8, leftPos + 75, topPos + 78, 30, 0.0625f, mouseX, mouseY, player);
    }

    /** The entity renderer is not part of the stand-in: the entity's box is filled black. */
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale,
                                                           float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        graphics.fill(x1, y1, x2, y2, 0xFF000000);
    }
}
