// Stand-in for Minecraft 1.21.1's DataSlot: one synced int of a menu (e.g. furnace progress).
package net.minecraft.world.inventory;

public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override public int get() { return value; }

            @Override public void set(int v) { value = v; }
        };
    }
}
