// Stand-in for Minecraft 1.21.1's AbstractContainerEventHandler: keeps the focused child and drag flag.
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean isDragging;

    @Override public boolean isDragging() { return isDragging; }

    @Override public void setDragging(boolean dragging) { isDragging = dragging; }

    @Override public GuiEventListener getFocused() { return focused; }

    @Override public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }
}
