package me.belrovia.mods.windowedguis.config;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.belrovia.mods.windowedguis.WindowedGuisMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/**
 * Per-screen preview snapshots: a crop of the main render target covering one screen's GUI rect,
 * saved as a PNG.
 *
 * Storage:
 *   {@code <configDir>/windowed-guis/previews/<fqcn-sanitized>.png}
 */
public final class PreviewSnapshot {

    private PreviewSnapshot() {}

    public static Path dir() {
        return Platform.getConfigFolder().resolve("windowed-guis").resolve("previews");
    }

    public static Path pathFor(String fqcn) {
        return dir().resolve(sanitize(fqcn) + ".png");
    }

    public static boolean exists(String fqcn) {
        return Files.exists(pathFor(fqcn));
    }

    /**
     * Capture the preview for one screen if it has not been captured yet (no-op once a PNG exists).
     * {@code guiX/Y/W/H} are the rect in GUI-scaled coordinates.
     */
    public static void captureIfMissing(Class<?> screenClass, int guiX, int guiY, int guiW, int guiH) {
        if (screenClass == null || guiW <= 0 || guiH <= 0) return;
        String fqcn = screenClass.getName();
        if (exists(fqcn)) return;
        capture(fqcn, guiX, guiY, guiW, guiH);
    }

    /**
     * Re-capture the preview for one screen, overwriting any existing PNG. No-op if the class is
     * null or the rect is empty.
     */
    public static void recapture(Class<?> screenClass, int guiX, int guiY, int guiW, int guiH) {
        if (screenClass == null || guiW <= 0 || guiH <= 0) return;
        capture(screenClass.getName(), guiX, guiY, guiW, guiH);
    }

    private static void capture(String fqcn, int guiX, int guiY, int guiW, int guiH) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getMainRenderTarget() == null) return;

        NativeImage full = null;
        NativeImage crop = null;
        try {
            // Reading the framebuffer must happen on the render thread. A failed assertion is
            // caught below and logged as a capture failure, with no file written.
            RenderSystem.assertOnRenderThreadOrInit();
            full = Screenshot.takeScreenshot(mc.getMainRenderTarget());

            // Convert the GUI rect to framebuffer pixels and clamp it to the image.
            double guiScale = mc.getWindow().getGuiScale();
            // Each value is scaled and floored on its own. For example, at scale 2.5 a guiX of 3
            // becomes fbX 7 and a guiW of 5 becomes fbW 12.
            int fbX = (int) Math.floor(guiX * guiScale);
            int fbY = (int) Math.floor(guiY * guiScale);
            int fbW = (int) Math.floor(guiW * guiScale);
            int fbH = (int) Math.floor(guiH * guiScale);

            // The left and top overhang is trimmed from the size before the origin is clamped. For
            // example, fbX = -5 with fbW = 200 becomes fbX = 0 with fbW = 195.
            if (fbX < 0) { fbW += fbX; fbX = 0; }
            if (fbY < 0) { fbH += fbY; fbY = 0; }
            if (fbX + fbW > full.getWidth()) fbW = full.getWidth() - fbX;
            if (fbY + fbH > full.getHeight()) fbH = full.getHeight() - fbY;
            // A rect lying wholly outside the image writes no file, so captureIfMissing will try
            // again on a later call.
            if (fbW <= 0 || fbH <= 0) return;

            crop = new NativeImage(NativeImage.Format.RGBA, fbW, fbH, false);
            for (int yi = 0; yi < fbH; yi++) {
                for (int xi = 0; xi < fbW; xi++) {
                    // The value is copied through unchanged between the two RGBA images, with no
                    // channel conversion.
                    int pixel = full.getPixelRGBA(fbX + xi, fbY + yi);
                    crop.setPixelRGBA(xi, yi, pixel);
                }
            }

            Path out = pathFor(fqcn);
            Files.createDirectories(out.getParent());
            crop.writeToFile(out);
            WindowedGuisMod.debug("[WG] preview saved for {} -> {}", fqcn, out);
        } catch (IOException ioe) {
            WindowedGuisMod.LOGGER.warn("[WG] preview write failed for {}", fqcn, ioe);
        } catch (Throwable t) {
            WindowedGuisMod.LOGGER.warn("[WG] preview capture failed for {}", fqcn, t);
        } finally {
            // Both native images are released here, including on the early return above.
            if (crop != null) crop.close();
            if (full != null) full.close();
        }
    }

    /**
     * Every character other than an ASCII letter, digit, '.', '_' or '-' becomes '_'. For example,
     * Outer$Inner becomes Outer_Inner, so it shares a file with a class literally named
     * Outer_Inner.
     */
    private static String sanitize(String fqcn) {
        StringBuilder b = new StringBuilder(fqcn.length());
        for (int i = 0; i < fqcn.length(); i++) {
            char c = fqcn.charAt(i);
            boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-';
            b.append(ok ? c : '_');
        }
        return b.toString();
    }
}
