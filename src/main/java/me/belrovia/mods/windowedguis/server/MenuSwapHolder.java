package me.belrovia.mods.windowedguis.server;

/**
 * Implemented on the server player so a menu that was swapped out can be put back.
 */
public interface MenuSwapHolder {
    /**
     * Takes no arguments and returns nothing, so the implementer itself must hold the swapped
     * menu.
     */
    void windowedguis$restoreSwappedMenu();
}
