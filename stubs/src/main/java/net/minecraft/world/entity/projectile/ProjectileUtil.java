// Stand-in for Minecraft's ProjectileUtil (host stand-in): a ray from the viewer's eyes along its
// look direction; blocks are not modelled.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class ProjectileUtil {
    public static final double EYE_HEIGHT = 1.62;
    private static final double[] BOX_LOW = {-0.3, 0, -0.3};
    private static final double[] BOX_HIGH = {0.3, 1.8, 0.3};

    private ProjectileUtil() {
    }

    /**
     * The nearest entity that passes the filter and whose box the ray enters within range, else a
     * miss.
     */
    public static HitResult getHitResultOnViewVector(Entity viewer, Predicate<Entity> filter, double range) {
        double[] eyes = {viewer.position[0], viewer.position[1] + EYE_HEIGHT, viewer.position[2]};
        Entity nearest = null;
        double nearestDistance = range;
        for (Entity entity : viewer.level.getAllEntities()) {
            if (!filter.test(entity)) {
                continue;
            }
            // Slab test: the ray is inside the box between the largest entry and smallest exit.
            double entry = 0;
            double exit = nearestDistance;
            for (int axis = 0; axis < 3; axis++) {
                double low = (entity.position[axis] + BOX_LOW[axis] - eyes[axis]) / viewer.lookDirection[axis];
                double high = (entity.position[axis] + BOX_HIGH[axis] - eyes[axis]) / viewer.lookDirection[axis];
                if (Double.isNaN(low) || Double.isNaN(high)) {
                    // Looking along the box's face: the eyes lie on one of its planes.
                    continue;
                }
                entry = Math.max(entry, Math.min(low, high));
                exit = Math.min(exit, Math.max(low, high));
            }
            if (entry <= exit) {
                nearest = entity;
                nearestDistance = entry;
            }
        }
        return nearest == null ? new HitResult() : new EntityHitResult(nearest);
    }
}
