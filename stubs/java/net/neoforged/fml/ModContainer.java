// Stand-in for NeoForge FML's ModContainer: the loaded mod's id, handed to the @Mod constructor.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }
}
