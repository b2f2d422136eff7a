// Stand-in for Minecraft's ProjectileUtil (not the real game): the nearest entity whose box a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter,
                                                     double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity bestEntity = null;
        Vec3 bestLocation = null;
        for (Entity entity : shooter.level().getEntities()) {
            if (entity == shooter || !filter.test(entity) || !entity.getBoundingBox().intersects(area)) {
                continue;
            }
            // The game widens each box by the entity's pick radius and treats the shooter's own
            // vehicle specially; this stub uses the bare box and does neither.
            AABB box = entity.getBoundingBox();
            Optional<Vec3> hit = box.clip(from, to);
            if (box.contains(from)) {
                if (best >= 0) {
                    bestEntity = entity;
                    bestLocation = hit.orElse(from);
                    best = 0;
                }
            } else if (hit.isPresent()) {
                double distance = from.distanceToSqr(hit.get());
                if (distance < best || best == 0 && bestEntity == null) {
                    bestEntity = entity;
                    bestLocation = hit.get();
                    best = distance;
                }
            }
        }
        return bestEntity == null ? null : new EntityHitResult(bestEntity, bestLocation);
    }
}
