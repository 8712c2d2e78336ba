/*
 * Registers the mod's JEI plugin through a registration stub that captures the screen handlers and
 * global handlers. It then checks what they report for the desktop and which JEI overlay passes
 * run. The desktop's GUI bounds centre a 176x166 area, clamped to the origin when the desktop is
 * smaller. The single extra area covers the taskbar strip, and the area list is empty once a
 * config screen replaces the desktop. `GuiEventHandler.passes` must list only desktop passes, in
 * background, update and draw order.
 */
package me.belrovia.mods.windowedguis.compat.jei;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belrovia.mods.windowedguis.client.window.ConfigScreen;
import me.belrovia.mods.windowedguis.client.window.DesktopScreen;
import me.belrovia.mods.windowedguis.client.window.Taskbar;
import me.belrovia.mods.windowedguis.client.window.TestHost;
import mezz.jei.api.gui.handlers.IGlobalGuiHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.handlers.IScreenHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.gui.events.GuiEventHandler;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.Rect2i;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class JeiPluginTest {
    /**
     * Filled by the registration stub, keyed by the screen class each handler was registered for.
     */
    private final Map<Class<?>, IScreenHandler<?>> screenHandlers = new HashMap<>();
    private final List<IGlobalGuiHandler> globals = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private List<Integer> bounds(DesktopScreen s) {
        // The map loses the handler's type parameter, hence the unchecked cast back to a desktop
        // handler.
        IGuiProperties p = ((IScreenHandler<DesktopScreen>) screenHandlers.get(DesktopScreen.class)).apply(s);
        return List.of(p.guiLeft(), p.guiTop(), p.guiXSize(), p.guiYSize());
    }

    /**
     * Flattens the first global handler's extra areas to `[x, y, width, height]` lists so they can
     * be compared with `equals`.
     */
    private List<List<Integer>> areas() {
        List<List<Integer>> out = new ArrayList<>();
        for (Rect2i r : globals.get(0).getGuiExtraAreas()) out.add(List.of(r.getX(), r.getY(), r.getWidth(), r.getHeight()));
        return out;
    }

    @Test
    void pluginReportsDesktopAreasAndOverlaySkipsWindows() {
        TestHost h = TestHost.start();
        new WindowedGuisJeiPlugin().registerGuiHandlers(new IGuiHandlerRegistration() {
            @Override public <T extends Screen> void addGuiScreenHandler(Class<T> c, IScreenHandler<T> handler) { screenHandlers.put(c, handler); }

            @Override public void addGlobalGuiHandler(IGlobalGuiHandler handler) { globals.add(handler); }
        });
        GuiEventHandler jei = new GuiEventHandler();
        NeoForge.EVENT_BUS.register(jei);
        h.mc.setScreen(new InventoryScreen(h.mc.player));
        h.frame();

        DesktopScreen ds = h.desktop();
        // The bounds centre 176x166 in the desktop. For example, a 480x270 desktop gives (152, 52,
        // 176, 166).
        assertEquals(List.of((ds.width - 176) / 2, (ds.height - 166) / 2, 176, 166), bounds(ds));
        DesktopScreen small = new DesktopScreen();
        small.width = 150;
        small.height = 100;
        // A 150x100 desktop would centre to (-13, -33), but the bounds are reported at (0, 0).
        assertEquals(List.of(0, 0, 176, 166), bounds(small));
        // There is one extra area: the full-width taskbar strip at the top.
        assertEquals(List.of(List.of(0, 0, ds.width, Taskbar.HEIGHT)), areas());

        // JEI's overlay ran its three passes only for the desktop screen, in background,
        // render-update and draw order.
        assertEquals(List.of("drawForScreenBackground:DesktopScreen", "updateForScreenRender:DesktopScreen",
                "drawForScreen:DesktopScreen"), jei.passes);

        // With the config screen (null parent) shown, the global handler reports no extra areas.
        h.mc.setScreen(new ConfigScreen(null));
        assertEquals(List.of(), areas());
        NeoForge.EVENT_BUS.unregister(jei);
    }
}
