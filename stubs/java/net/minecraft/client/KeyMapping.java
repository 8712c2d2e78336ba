// Stand-in for Minecraft 1.21.1's KeyMapping (bound to a GLFW key code).
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public String getName() { return name; }

    public boolean matches(int keysym, int scancode) { return keysym == key; }
}
