/*
 * Watches client level events and forwards jukebox activity to PingRenderer. Event 1010 resolves
 * the song from the jukebox_song registry using the event's data value, then reports the position,
 * song and game time; event 1011 reports a stop at that position. Hooking HEAD runs this before
 * the level's own handling without cancelling it.
 */
package never.metki.metki.mixin.client;

import net.minecraft.client.multiplayer.ClientLevel;

import never.metki.metki.client.PingRenderer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ClientLevel.class)
public class ClientLevelMixin {

    @org.spongepowered.asm.mixin.injection.Inject(method = "levelEvent", at = @org.spongepowered.asm.mixin.injection.At("HEAD"))
    private void onLevelEvent(net.minecraft.world.entity.Entity entity, int eventId, net.minecraft.core.BlockPos pos,
            int data, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        ClientLevel level = (ClientLevel) (Object) this;

        if (eventId == 1010) { // RECORD_PLAY
            // Any exception from the lookup, such as the registry being absent, is swallowed so
            // this event handling is not interrupted.
            try {
                // Get the jukebox_song registry and look up the song by protocol ID
                net.minecraft.core.Registry<net.minecraft.world.item.JukeboxSong> registry = level.registryAccess()
                        .lookupOrThrow(net.minecraft.core.registries.Registries.JUKEBOX_SONG);
                // data holds the song's numeric registry ID; an ID with no entry yields null and
                // nothing is reported.
                net.minecraft.world.item.JukeboxSong song = registry.byId(data);

                if (song != null) {
                    // An immutable copy of the position is passed so the stored value cannot
                    // change if the caller reuses a mutable position.
                    PingRenderer.onJukeboxPlay(pos.immutable(), song,
                            level.getGameTime());
                }
            } catch (Exception e) {
                // Silently ignore errors
            }
        } else if (eventId == 1011) { // RECORD_STOP
            PingRenderer.onJukeboxStop(pos.immutable());
        }
    }
}
