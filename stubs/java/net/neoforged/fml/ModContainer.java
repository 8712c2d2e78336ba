// Stand-in for NeoForge FML's ModContainer: the loaded mod, handed to the @Mod constructor.
package net.neoforged.fml;

public class ModContainer {
    public ModContainer(String modId) {}
}
