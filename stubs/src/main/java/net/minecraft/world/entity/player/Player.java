// Stand-in for Minecraft's Player (not the real game): a player with a profile, an inventory and a game mode.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private GameType gameMode = GameType.SURVIVAL;
    private PlayerTeam team;
    /** Messages shown to this player: chat lines and action-bar lines ("[actionbar] ..."). */
    public final List<String> shownMessages = new ArrayList<>();

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public PlayerTeam getTeam() {
        return team;
    }

    public void setTeam(PlayerTeam team) {
        this.team = team;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // Stores the text in shownMessages instead of showing it; in the game the message goes to
        // the client's chat or action bar.
        shownMessages.add((overlay ? "[actionbar] " : "") + message.getString());
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}
