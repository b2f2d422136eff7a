// Stand-in for NeoForge's IModInfo (not the real loader): a mod's id and version.
package net.neoforged.neoforgespi.language;

public record IModInfo(String modId, String version) {

    public String getVersion() {
        return version;
    }
}
