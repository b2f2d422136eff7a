/*
 * Static helpers for drawing ping cards. projectToScreen maps a world point to GUI pixels using
 * the camera's basis vectors. computeDistanceScale and getCardDimensions work out card size; the
 * latter draws on the description-tag parsers, getAvatarInfo and the jukebox song lookup.
 * playingSongs is shared state: onJukeboxPlay and onJukeboxStop fill and clear it, and
 * getJukeboxSongInfo drops an entry once its song has run out. Colours come from the config, a
 * time-based rainbow hue or the player's team. drawLine draws a clipped segment as runs of
 * rectangle fills.
 */
package never.metki.metki.client.render;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import never.metki.metki.MetkiConfig;
import never.metki.metki.Ping;
import never.metki.metki.PingType;

import org.joml.Vector2i;
import org.joml.Vector3fc;

/**
 * Shared helpers for the ping HUD: projection, colours, lines, the tags
 * written into ping descriptions, avatars and the card size.
 */
public final class PingRenderUtils {

    private PingRenderUtils() {}

    /** Marks a ping made from the player's own inventory; written before {@code [slot:N]}. */
    public static final String PLAYER_INVENTORY_TAG = "[Инвентарь]";

    /**
     * Only the opening of the slot tag; the number and the closing ']' are found separately.
     */
    private static final String SLOT_TAG = "[slot:";
    private static final String WORLD_DROP_TAG = "[worlddrop]";
    /**
     * Matches [worlddrop], [thrower:NAME] and [thrower-uuid:ID] so that all three can be stripped
     * from the shown text.
     */
    private static final Pattern SOURCE_TAGS = Pattern.compile("\\[worlddrop\\]|\\[thrower(?:-uuid)?:[^\\]]*\\]");
    /**
     * Group 1 is the thrower name. The literal "[thrower:" does not match the "-uuid" form.
     */
    private static final Pattern THROWER_TAG = Pattern.compile("\\[thrower:([^\\]]*)\\]");

    /**
     * startGameTime is the level's game time, in ticks, when playback began.
     */
    private record PlayingSong(JukeboxSong song, long startGameTime) {}

    /**
     * Keyed by jukebox position. Entries are removed when the jukebox stops, or when a lookup
     * finds the song has already ended.
     */
    private static final Map<BlockPos, PlayingSong> playingSongs = new ConcurrentHashMap<>();

    /**
     * skin is null when the ping has no thrower and no author. throwerName is set only for a
     * [thrower:NAME] description.
     */
    public static final class AvatarInfo {
        public final PlayerSkin skin;
        public final String throwerName;

        private AvatarInfo(PlayerSkin skin, String throwerName) {
            this.skin = skin;
            this.throwerName = throwerName;
        }
    }

    // ── Projection ──

    /**
     * Perspective projection onto the GUI-scaled screen.
     *
     * @return x, y in GUI pixels and z = depth along {@code look}; z <= 0 is behind the
     *         camera (x, y then lie off the screen on the side the point lies on), null if nothing can be projected
     */
    public static Vec3 projectToScreen(Vec3 world, Vec3 camPos, Vector3fc look, Vector3fc up, Vector3fc left,
                                       int screenW, int screenH, double fov) {
        // Treats look, up and left as the camera's basis vectors; each screen offset is the dot
        // product of the camera-to-point vector with one of them.
        if (world == null || camPos == null || look == null || up == null || left == null) return null;
        // The fov check also rejects NaN, because every comparison with NaN is false.
        if (screenW <= 0 || screenH <= 0 || !(fov > 0.0 && fov < 180.0)) return null;

        double dx = world.x - camPos.x;
        double dy = world.y - camPos.y;
        double dz = world.z - camPos.z;
        double depth = dx * look.x() + dy * look.y() + dz * look.z();
        double side = dx * left.x() + dy * left.y() + dz * left.z();
        double height = dx * up.x() + dy * up.y() + dz * up.z();
        if (!Double.isFinite(depth) || !Double.isFinite(side) || !Double.isFinite(height)) return null;

        if (depth <= 0.0) {
            // Behind the camera: off the screen, in the direction the point lies (straight behind: below)
            double len = Math.hypot(side, height);
            // reach is at least W+H from the centre, so the point lands beyond every screen edge.
            // Example: W=400, H=300 and a point straight left (side>0, height 0) give nx=-1, so x
            // = 200 - 700 = -500.
            double reach = screenW + screenH;
            double nx = len < 1.0E-9 ? 0.0 : -side / len;
            double ny = len < 1.0E-9 ? 1.0 : -height / len;
            return new Vec3(screenW / 2.0 + nx * reach, screenH / 2.0 + ny * reach, depth);
        }
        // Focal length in pixels from the vertical fov. Example: H=300 and fov 70 give 150 /
        // tan(35°) ≈ 214.
        double focal = (screenH / 2.0) / Math.tan(Math.toRadians(fov) / 2.0);
        // Keeps a tiny positive depth from blowing up the division.
        double w = Math.max(depth, 1.0E-4);
        // Positive side (left of the camera) lowers x, and positive height lowers y, because GUI y
        // grows downward.
        double sx = screenW / 2.0 - side / w * focal;
        double sy = screenH / 2.0 - height / w * focal;
        return new Vec3(sx, sy, depth);
    }

    /** Signed difference {@code targetYaw - playerYaw} in degrees, wrapped to -180..180. */
    public static double getYawDifference(double targetYaw, float playerYaw) {
        // Java's % keeps the sign of the dividend, so diff starts within -360..360 and one
        // correction is enough. Example: target 350 with player 10 gives 340, then -20.
        double diff = (targetYaw - playerYaw) % 360.0;
        if (diff > 180.0) {
            diff -= 360.0;
        } else if (diff < -180.0) {
            diff += 360.0;
        }
        return diff;
    }

    // ── Card size ──

    /** Same scale as the card renderer, without the settings-size factor. */
    public static double computeDistanceScale(MetkiConfig config, double distance, double fov, double defaultFov) {
        double baseScale = config.pingBaseScale;
        double scale = baseScale;
        // Past the threshold, scale falls as 1/(1 + extra·0.1·pingDistanceScale). Example: 10
        // blocks past it with pingDistanceScale 1 halves the scale; it then stops at
        // MIN_PING_SCALE_RATIO of the base.
        if (distance > PingConstants.SCALE_THRESHOLD_DISTANCE) {
            scale = baseScale / (1.0 + (distance - PingConstants.SCALE_THRESHOLD_DISTANCE) * 0.1 * config.pingDistanceScale);
            scale = Math.max(PingConstants.MIN_PING_SCALE_RATIO * baseScale, scale);
        }
        // Cards grow only when zoomed in (fov below the default). Example: default 70 and fov 35
        // give a zoom factor of 2, so the multiplier is 1 + ZOOM_SCALE_MULTIPLIER, capped at
        // MAX_ZOOM_FACTOR.
        if (fov < defaultFov && fov > 0.0) {
            double zoomFactor = defaultFov / fov;
            scale *= Math.min(PingConstants.MAX_ZOOM_FACTOR, 1.0 + (zoomFactor - 1.0) * PingConstants.ZOOM_SCALE_MULTIPLIER);
        }
        return scale;
    }

    /** Unscaled width and height of the card PingCardRenderer draws for this ping. */
    public static Vector2i getCardDimensions(Minecraft client, Ping ping, double distance, List<Ping> containerGroup) {
        MetkiConfig config = MetkiConfig.get();
        Font font = client.font;
        AvatarInfo avatarInfo = getAvatarInfo(client, ping);

        // Compact cards are always 18 high; the width depends only on whether there is an item
        // icon and an avatar at the left.
        if (config.compactMode) {
            ItemStack icon = ping.getItemStack();
            boolean hasIcon = icon != null && !icon.isEmpty();
            boolean avatarLeft = config.compactShowAuthor && config.compactShowAvatar && avatarInfo.skin != null;
            return new Vector2i(avatarLeft ? (hasIcon ? 32 : 22) : (hasIcon ? 20 : 18), 18);
        }

        boolean isContainer = containerGroup != null && !containerGroup.isEmpty();
        // The level is asked for the entity only when the ping carries an entity id other than -1.
        Entity entity = ping.getEntityId() != -1 && client.level != null ? client.level.getEntity(ping.getEntityId()) : null;
        ItemStack stack = ping.getItemStack();
        // A container card shows the block standing at the ping position, or a chest when that
        // block is air.
        if (isContainer && client.level != null) {
            BlockState state = client.level.getBlockState(BlockPos.containing(ping.getX(), ping.getY(), ping.getZ()));
            stack = state != null && !state.isAir() ? new ItemStack(state.getBlock().asItem()) : new ItemStack(Items.CHEST);
        }
        // An ALERT with no entity and no item gets a dirt icon and the ALERT type name as its
        // title.
        boolean defaultAlertDirt = ping.getType() == PingType.ALERT && entity == null && (stack == null || stack.isEmpty());
        if (defaultAlertDirt) {
            stack = new ItemStack(Items.DIRT);
        }
        boolean hasItem = stack != null && !stack.isEmpty();

        // Title priority: container title, item name for ITEM pings, entity name, then the block
        // or item name, with water and lava buckets shown as the fluid's name.
        String title;
        if (isContainer) {
            title = getContainerTitle(ping);
        } else if (ping.getType() == PingType.ITEM && stack != null) {
            title = stack.getHoverName().getString();
        } else if (entity != null) {
            title = entity.getDisplayName().getString();
        } else if (defaultAlertDirt) {
            title = typeName(PingType.ALERT);
        } else if (hasItem) {
            if (stack.getItem() == Items.WATER_BUCKET) {
                title = Blocks.WATER.getName().getString();
            } else if (stack.getItem() == Items.LAVA_BUCKET) {
                title = Blocks.LAVA.getName().getString();
            } else {
                title = stack.getHoverName().getString();
            }
        } else {
            title = typeName(ping.getType());
        }
        // An entity's pick-result item counts as an icon, which makes the icon area wider.
        if (entity != null && !hasItem) {
            ItemStack icon = getEntityIconStack(entity);
            hasItem = !icon.isEmpty();
        }

        StringBuilder label = new StringBuilder();
        if (config.showDistance) {
            // Buckets: up to 15 blocks is near, up to 50 is medium, anything further is far.
            String distanceKey = distance <= 15 ? "metki.ping.distance.near"
                    : distance <= 50 ? "metki.ping.distance.medium" : "metki.ping.distance.far";
            label.append(Component.translatable(distanceKey).getString());
        }
        if (config.showBlockName) {
            if (config.showDistance) {
                label.append(config.showLabelSeparator ? " | " : " ");
            }
            label.append(title);
        }
        if (config.showDistance) {
            label.append(" (").append(String.format("%.0fm", distance)).append(")");
        }

        String desc = isContainer ? "" : getDisplayDescription(ping);
        // A thrower name replaces the description; otherwise a world-drop tag shows the world-drop
        // text plus the first author. A container ping skips the thrower branch but can still
        // reach the world-drop branch.
        if (!isContainer && avatarInfo.throwerName != null) {
            desc = translate("metki.ping.dropped.prefix") + avatarInfo.throwerName;
        } else if (isWorldDrop(ping.getDescription())) {
            desc = translate("metki.ping.dropped_by_world") + ping.getAuthor();
        }
        // Only block pings are checked. A jukebox shows its current song, or "♪ ..." while it
        // holds a record with no known song.
        if (!isContainer && ping.getEntityId() == -1 && client.level != null) {
            BlockPos pos = BlockPos.containing(ping.getX(), ping.getY(), ping.getZ());
            if (client.level.hasChunkAt(pos)) {
                BlockState state = client.level.getBlockState(pos);
                if (state.getBlock() == Blocks.JUKEBOX) {
                    String song = getJukeboxSongInfo(client, pos);
                    if (song != null) {
                        desc = song;
                    } else if (state.hasProperty(JukeboxBlock.HAS_RECORD) && state.getValue(JukeboxBlock.HAS_RECORD)) {
                        desc = "♪ ...";
                    }
                }
            }
        }

        int textWidth = font.width(label.toString());
        // When the label is empty and there is no description, the card is still as wide as the
        // type name.
        if (textWidth == 0 && desc.isEmpty()) {
            textWidth = font.width(typeName(ping.getType()));
        }
        String[] lines = desc.isEmpty() ? new String[0] : desc.split("\n");
        for (String line : lines) {
            textWidth = Math.max(textWidth, font.width(line));
        }

        // Icon area: 34 for avatar plus item, 16 for only one of them, 6 for neither.
        int iconWidth = avatarInfo.skin != null ? (hasItem ? 34 : 16) : (hasItem ? 16 : 6);
        int padding = 6;
        int spacing = 6;
        if (isContainer) {
            long now = System.currentTimeMillis();
            int maxRowWidth = 0;
            int activeSlots = 0;
            for (Ping slotPing : containerGroup) {
                // Slots that expired more than 300 ms ago are left out of both the row count and
                // the row width.
                if (now > slotPing.getExpirationTime() + 300L) continue;
                activeSlots++;
                ItemStack item = slotPing.getItemStack();
                if (item != null && !item.isEmpty()) {
                    maxRowWidth = Math.max(maxRowWidth, font.width(item.getHoverName().getString() + " (" + slotPing.getAuthor() + ")"));
                }
            }
            int contentWidth = Math.max(textWidth, 24 + maxRowWidth);
            // 20 for the header plus 20 per active slot, with at least one row. Example: three
            // active slots give a height of 80.
            return new Vector2i(padding + iconWidth + spacing + contentWidth + padding, 20 + Math.max(1, activeSlots) * 20);
        }
        // 22 plus 10 per description line. Example: icon 16, text 100 and two lines give 134 × 42.
        return new Vector2i(padding + iconWidth + spacing + textWidth + padding, lines.length > 0 ? 22 + lines.length * 10 : 22);
    }

    private static String typeName(PingType type) {
        return switch (type) {
            case ALERT -> translate("metki.ping.type.alert");
            case DANGER -> translate("metki.ping.type.danger");
            case LOOK -> translate("metki.ping.type.look");
            // ITEM, and any other type, shows the literal "Ping".
            default -> "Ping";
        };
    }

    private static String translate(String key) {
        return never.metki.metki.client.MetkiConfigScreen.translateKey(key);
    }

    // ── Colours ──

    public static int getPingColor(PingType type) {
        MetkiConfig config = MetkiConfig.get();
        // A null type falls back to the LOOK colour.
        if (type == null) return config.colorLook;
        return switch (type) {
            case ALERT -> config.colorAlert;
            case DANGER -> config.colorDanger;
            case LOOK -> config.colorLook;
            case ITEM -> 0xFF38BDF8;
        };
    }

    /**
     * The ping's ARGB colour: the player's own colour for own pings when the highlight
     * uses it, else the rainbow when it is on, else the colour of the type.
     */
    public static int getPingColor(Ping ping) {
        MetkiConfig config = MetkiConfig.get();
        // A ping counts as the player's own when the player's name is among its authors. The team
        // colour, if the team has one, overrides the configured highlight colour.
        if (config.showOwnPingHighlight && config.ownPingUsePlayerColor) {
            Minecraft client = Minecraft.getInstance();
            if (client != null && client.player != null
                    && ping.getAuthors().contains(client.player.getName().getString())) {
                int baseColor = config.ownPingHighlightColor;
                if (client.player.getTeam() != null) {
                    baseColor = client.player.getTeam().getColor()
                            .map(teamColor -> 0xFF000000 | teamColor.textColor().getValue()).orElse(baseColor);
                }
                return 0xFF000000 | baseColor;
            }
        }
        if (config.rainbowPings) {
            // The hue cycles every 4000 ms. Example: 1000 ms into a cycle gives hue 0.25, which is
            // (153, 255, 51) at saturation 0.8 and brightness 1.
            float hue = (float) (System.currentTimeMillis() % 4000L / 4000.0);
            return hsbToRgb(hue, 0.8f, 1.0f) | 0xFF000000;
        }
        return getPingColor(ping.getType());
    }

    /** RGB (no alpha) from hue (wraps), saturation and brightness in 0..1. */
    public static int hsbToRgb(float h, float s, float b) {
        float saturation = Math.max(0.0f, Math.min(1.0f, s));
        float brightness = Math.max(0.0f, Math.min(1.0f, b));
        if (saturation == 0.0f) {
            int v = Math.round(brightness * 255.0f);
            return (v << 16) | (v << 8) | v;
        }
        // Subtracting floor(h) wraps the hue into 0..1, so 1.25 acts as 0.25. The % 6 sends a
        // sector that float rounding lifted to 6.0 back to 0.
        float sector = (h - (float) Math.floor(h)) * 6.0f;
        int index = (int) sector % 6;
        float f = sector - (float) Math.floor(sector);
        float p = brightness * (1.0f - saturation);
        float q = brightness * (1.0f - saturation * f);
        float t = brightness * (1.0f - saturation * (1.0f - f));
        float r;
        float g;
        float bl;
        switch (index) {
            case 0 -> { r = brightness; g = t; bl = p; }
            case 1 -> { r = q; g = brightness; bl = p; }
            case 2 -> { r = p; g = brightness; bl = t; }
            case 3 -> { r = p; g = q; bl = brightness; }
            case 4 -> { r = t; g = p; bl = brightness; }
            default -> { r = brightness; g = p; bl = q; }
        }
        // Each channel rounds to 0..255. Example: h 0.25, s 0.8, b 1 gives sector 1.5, index 1 and
        // f 0.5, so r = q = 0.6 → 153, g = 255, and b = p = 0.2 → 51.
        return (Math.round(r * 255.0f) << 16) | (Math.round(g * 255.0f) << 8) | Math.round(bl * 255.0f);
    }

    /** A stable, bright RGB colour for a player name (case-insensitive). */
    public static int getAuthorColor(String name) {
        if (name == null || name.isEmpty()) return 0xFFFFFF;
        // Lower-casing makes "Alex" and "alex" match. Multiplying by an odd constant spreads out
        // similar hashes, and the top 24 bits of the result, read as unsigned, become a hue in
        // 0..1.
        int mixed = name.toLowerCase(java.util.Locale.ROOT).hashCode() * 0x9E3779B9;
        float hue = (mixed >>> 8) / (float) (1 << 24);
        return hsbToRgb(hue, 0.55f, 1.0f);
    }

    // ── Lines ──

    public static void drawLine(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int argb) {
        drawLine(graphics, x1, y1, x2, y2, 1, argb);
    }

    /** A line of {@code thickness} px, drawn as one fill per straight run; clipped near the screen. */
    public static void drawLine(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int thickness, int argb) {
        // A fully transparent colour draws nothing.
        if ((argb >>> 24) == 0) return;
        int size = Math.max(1, thickness);
        int half = size / 2;

        // Clips to a box one screen size (plus 64) beyond each edge. Far-off endpoints, such as
        // points projected from behind the camera, then cannot make the pixel loop run for
        // millions of steps.
        int margin = Math.max(graphics.guiWidth(), graphics.guiHeight()) + 64;
        double[] seg = clip(x1, y1, x2, y2, -margin, -margin, graphics.guiWidth() + margin, graphics.guiHeight() + margin);
        if (seg == null) return;
        int ax = (int) Math.round(seg[0]);
        int ay = (int) Math.round(seg[1]);
        int bx = (int) Math.round(seg[2]);
        int by = (int) Math.round(seg[3]);

        int dx = bx - ax;
        int dy = by - ay;
        // Steps along the longer axis, swapping the endpoints so it always counts upward, and
        // emits one fill each time the rounded cross coordinate changes. Example: (0,0)→(4,1)
        // fills x 0..1 at y 0, then x 2..4 at y 1.
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (ax > bx) {
                int tx = ax; ax = bx; bx = tx;
                int ty = ay; ay = by; by = ty;
                dy = -dy;
            }
            int steps = bx - ax;
            int runStart = ax;
            int runY = ay;
            for (int i = 1; i <= steps; i++) {
                int y = ay + (int) Math.round((double) i * dy / steps);
                if (y != runY) {
                    // The band runs from runY-half for size pixels, so odd thicknesses centre on
                    // the line.
                    graphics.fill(runStart, runY - half, ax + i, runY - half + size, argb);
                    runStart = ax + i;
                    runY = y;
                }
            }
            graphics.fill(runStart, runY - half, bx + 1, runY - half + size, argb);
        } else {
            if (ay > by) {
                int tx = ax; ax = bx; bx = tx;
                int ty = ay; ay = by; by = ty;
                dx = -dx;
            }
            int steps = by - ay;
            int runStart = ay;
            int runX = ax;
            for (int i = 1; i <= steps; i++) {
                int x = ax + (int) Math.round((double) i * dx / steps);
                if (x != runX) {
                    graphics.fill(runX - half, runStart, runX - half + size, ay + i, argb);
                    runStart = ay + i;
                    runX = x;
                }
            }
            graphics.fill(runX - half, runStart, runX - half + size, by + 1, argb);
        }
    }

    /** Liang-Barsky clip of a segment to a box; null when it lies outside. */
    private static double[] clip(double x1, double y1, double x2, double y2,
                                 double minX, double minY, double maxX, double maxY) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double t0 = 0.0;
        double t1 = 1.0;
        // p and q describe the left, right, top and bottom edges in turn. A segment parallel to an
        // edge (p 0) lies fully outside when its q is negative.
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {x1 - minX, maxX - x1, y1 - minY, maxY - y1};
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0.0) {
                if (q[i] < 0.0) return null;
                continue;
            }
            double r = q[i] / p[i];
            // Negative p means the segment enters across that edge, so t0 rises; positive p means
            // it leaves, so t1 falls. t0 passing t1 means nothing is left inside.
            if (p[i] < 0.0) {
                if (r > t1) return null;
                t0 = Math.max(t0, r);
            } else {
                if (r < t0) return null;
                t1 = Math.min(t1, r);
            }
        }
        // A segment lying fully inside comes back unchanged, with t0 at 0 and t1 at 1.
        return new double[] {x1 + t0 * dx, y1 + t0 * dy, x1 + t1 * dx, y1 + t1 * dy};
    }

    // ── Description tags ──

    /** The {@code N} of {@code [slot:N]}, or -1. */
    public static int getSlotIndex(String description) {
        if (description == null) return -1;
        int start = description.indexOf(SLOT_TAG);
        if (start < 0) return -1;
        int end = description.indexOf(']', start + SLOT_TAG.length());
        // An empty number, as in "[slot:]", gives -1. Example: "[Chest][slot:5]" gives 5.
        if (end <= start + SLOT_TAG.length()) return -1;
        try {
            return Integer.parseInt(description.substring(start + SLOT_TAG.length(), end));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    public static boolean isPlayerInventoryPing(String description) {
        return description != null && description.contains(PLAYER_INVENTORY_TAG);
    }

    public static boolean isWorldDrop(String description) {
        return description != null && description.contains(WORLD_DROP_TAG);
    }

    /** The description as text: no thrower, world-drop, container-title or slot tags, a {@code metki.} key translated. Never null. */
    public static String getDisplayDescription(Ping ping) {
        String desc = ping == null ? null : ping.getDescription();
        if (desc == null || desc.isEmpty()) return "";
        // Example: "[thrower:Alex][Chest][slot:3] hi" becomes "[Chest][slot:3] hi". The bracket
        // group just before the slot tag is then dropped as the container title, leaving "hi".
        String text = SOURCE_TAGS.matcher(desc).replaceAll("");
        int slot = text.indexOf(SLOT_TAG);
        if (slot >= 0) {
            int end = text.indexOf(']', slot);
            String head = text.substring(0, slot);
            int titleStart = trailingBracketStart(head);
            if (titleStart >= 0) {
                head = head.substring(0, titleStart);
            }
            // A slot tag with no closing ']' drops everything from the tag onward.
            text = head + (end >= 0 ? text.substring(end + 1) : "");
        }
        text = text.replace(PLAYER_INVENTORY_TAG, "").trim();
        // Text that starts with "metki." is treated as a translation key.
        return text.startsWith("metki.") ? translate(text) : text;
    }

    /** The {@code Name} of a {@code [Name][slot:N]} description, or "" when there is none. */
    public static String getContainerTitle(Ping ping) {
        String desc = ping == null ? null : ping.getDescription();
        if (desc == null) return "";
        String text = SOURCE_TAGS.matcher(desc).replaceAll("");
        int slot = text.indexOf(SLOT_TAG);
        if (slot < 0) return "";
        String head = text.substring(0, slot);
        int titleStart = trailingBracketStart(head);
        // Strips the outer brackets of the group before the slot tag. Example: "[A[B]][slot:1]"
        // gives "A[B]".
        return titleStart < 0 ? "" : head.substring(titleStart + 1, head.length() - 1);
    }

    /** Index of the '[' that opens the bracket group ending the text, or -1. */
    private static int trailingBracketStart(String text) {
        if (!text.endsWith("]")) return -1;
        int depth = 0;
        // Scans backward, counting nesting depth, so the '[' that balances the final ']' is
        // returned; unbalanced text gives -1.
        for (int i = text.length() - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == ']') {
                depth++;
            } else if (c == '[' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    // ── Avatars and icons ──

    /** The thrower's face and name for a {@code [thrower:NAME]} ping, else the author's face. */
    public static AvatarInfo getAvatarInfo(Minecraft client, Ping ping) {
        Matcher thrower = THROWER_TAG.matcher(ping.getDescription() == null ? "" : ping.getDescription());
        // The first [thrower:NAME] with a non-empty name wins; "[thrower:]" falls through to the
        // author.
        if (thrower.find() && !thrower.group(1).isEmpty()) {
            String throwerName = thrower.group(1);
            return new AvatarInfo(getPlayerSkinByName(client, throwerName), throwerName);
        }
        String author = ping.getAuthor();
        return new AvatarInfo(author == null || author.isEmpty() ? null : getPlayerSkinByName(client, author), null);
    }

    /** The skin of the online player with this name, else the default skin of that offline name. */
    public static PlayerSkin getPlayerSkinByName(Minecraft client, String name) {
        String playerName = name == null ? "" : name;
        if (client != null && client.getConnection() != null) {
            for (PlayerInfo info : client.getConnection().getOnlinePlayers()) {
                // Names match against the online player list case-insensitively.
                if (info.getProfile().name().equalsIgnoreCase(playerName)) {
                    return info.getSkin();
                }
            }
        }
        // A version 3 (MD5 name-based) UUID of "OfflinePlayer:" plus the name, so the same name
        // always maps to the same default skin.
        UUID fallbackUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        return DefaultPlayerSkin.get(fallbackUuid);
    }

    public static ItemStack getEntityIconStack(Entity entity) {
        // Never returns null; an absent entity or pick result gives the empty stack.
        if (entity == null) return ItemStack.EMPTY;
        ItemStack stack = entity.getPickResult();
        return stack == null ? ItemStack.EMPTY : stack;
    }

    // ── Jukebox songs ──

    public static void onJukeboxPlay(BlockPos pos, JukeboxSong song, long gameTime) {
        if (pos != null && song != null) {
            // A new song at the same position replaces the old entry and its start time.
            playingSongs.put(pos, new PlayingSong(song, gameTime));
        }
    }

    public static void onJukeboxStop(BlockPos pos) {
        if (pos != null) {
            playingSongs.remove(pos);
        }
    }

    /** "♪ " and the song playing at this jukebox, or null when none is playing. */
    public static String getJukeboxSongInfo(Minecraft client, BlockPos pos) {
        PlayingSong playing = pos == null ? null : playingSongs.get(pos);
        if (playing == null || client == null || client.level == null) return null;
        long elapsed = client.level.getGameTime() - playing.startGameTime();
        // Example: a song started at tick 1000 with a length of 2000 is still shown at tick 2500
        // and removed at 3000. Elapsed time below 0 means the game time went back, so that entry
        // is dropped as well.
        if (elapsed < 0 || elapsed >= playing.song().lengthInTicks()) {
            // The two-argument remove deletes the entry only if it is still this one, so a song
            // put there since is kept.
            playingSongs.remove(pos, playing);
            return null;
        }
        return "♪ " + playing.song().description().getString();
    }
}
