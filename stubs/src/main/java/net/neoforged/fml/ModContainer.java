// Stand-in for FML's ModContainer (not the real loader): a loaded mod.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModContainer {
    private final IModInfo info;

    ModContainer(String modId, String version) {
        this.info = new IModInfo(modId, version);
    }

    public IModInfo getModInfo() {
        return info;
    }
}
