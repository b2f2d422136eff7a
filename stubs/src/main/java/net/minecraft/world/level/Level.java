// Stand-in for Minecraft's Level (not the real game): a map of block states, block entities and a list of entities, with a real ray cast.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final LevelData levelData;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private long gameTime;

    /** Levels of the same world share their block maps and level data. */
    protected Level(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks, Map<BlockPos, BlockEntity> blockEntities,
                    LevelData levelData) {
        this.dimension = dimension;
        this.blocks = blocks;
        this.blockEntities = blockEntities;
        this.levelData = levelData;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract boolean isClientSide();

    public MinecraftServer getServer() {
        return null;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public boolean hasChunkAt(BlockPos pos) {
        // Every position counts as loaded here, while the game's level answers false for chunks
        // that are not loaded.
        return true;
    }

    public void addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Entity entity : entities) {
            if (entity instanceof Player player && player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Walks the block grid from the start to the end of the ray and returns the first shape it enters. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockPos pos = BlockPos.containing(from.x, from.y, from.z);
        BlockPos end = BlockPos.containing(to.x, to.y, to.z);
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (pos.getX() + (stepX > 0 ? 1 : 0) - from.x) / dx;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (pos.getY() + (stepY > 0 ? 1 : 0) - from.y) / dy;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (pos.getZ() + (stepZ > 0 ? 1 : 0) - from.z) / dz;
        int steps = Math.abs(end.getX() - pos.getX()) + Math.abs(end.getY() - pos.getY()) + Math.abs(end.getZ() - pos.getZ());
        for (int i = 0; i <= steps; i++) {
            BlockHitResult hit = clipBlock(context, pos, from, to);
            if (hit != null) {
                return hit;
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                pos = pos.offset(stepX, 0, 0);
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                pos = pos.offset(0, stepY, 0);
                tMaxY += tDeltaY;
            } else {
                pos = pos.offset(0, 0, stepZ);
                tMaxZ += tDeltaZ;
            }
        }
        Vec3 direction = to.subtract(from);
        return BlockHitResult.miss(to, nearestFace(direction.scale(-1)), BlockPos.containing(to.x, to.y, to.z));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        // The block's single shape is used whatever the ClipContext asks for, while the game picks
        // an outline, collider or visual shape from the context.
        VoxelShape shape = state.getShape(this, pos);
        if (shape.isEmpty() && context.fluid().canPick(state.getFluidState())) {
            // A picked fluid counts as a full cube here, while the game clips against the fluid's
            // own shape, so a shallow fluid still stops the ray at the top of its block.
            shape = Shapes.block();
        }
        Vec3 best = null;
        for (AABB box : shape.toAabbs()) {
            AABB placed = box.move(pos.getX(), pos.getY(), pos.getZ());
            Optional<Vec3> hit = placed.clip(from, to);
            if (hit.isPresent() && (best == null || from.distanceToSqr(hit.get()) < from.distanceToSqr(best))) {
                best = hit.get();
            }
        }
        if (best == null) {
            return null;
        }
        Vec3 local = best.subtract(Vec3.atCenterOf(pos));
        return new BlockHitResult(best, nearestFace(local), pos, false);
    }

    private static Direction nearestFace(Vec3 offset) {
        double ax = Math.abs(offset.x);
        double ay = Math.abs(offset.y);
        double az = Math.abs(offset.z);
        if (ay >= ax && ay >= az) {
            return offset.y >= 0 ? Direction.UP : Direction.DOWN;
        }
        if (ax >= az) {
            return offset.x >= 0 ? Direction.EAST : Direction.WEST;
        }
        return offset.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
