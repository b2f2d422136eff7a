/*
 * Maps positions out of a sub-level through an optional helper found by reflection, and returns
 * them unchanged when that helper is absent. The helper object and its method are looked up once,
 * during class initialization. Each call then invokes the cached Method.
 */
package never.metki.metki.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class SableCompat {
   /**
    * Static initializers run in textual order, so HELPER must stay above PROJECT_OUT.
    * findProjectOutMethod reads HELPER, and if the order were swapped it would always see null.
    */
   private static final Object HELPER = findHelper();
   private static final Method PROJECT_OUT = findProjectOutMethod();

   private SableCompat() {
   }

   static Vec3 projectOutOfSubLevel(Level level, Vec3 position) {
      if (PROJECT_OUT == null) {
         return position;
      }

      try {
         Object projected = PROJECT_OUT.invoke(HELPER, level, position);
         // A null, non-Vec3 result or any reflective failure falls back to the input position.
         return projected instanceof Vec3 worldPosition ? worldPosition : position;
      } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException | LinkageError ignored) {
         return position;
      }
   }

   static BlockPos trackedBlockPos(Level level, BlockPos position) {
      Vec3 localPosition = Vec3.atCenterOf(position);
      // Projects the block's centre. An unchanged result means the block is not in a sub-level, so
      // null is returned; otherwise the original position is returned.
      return projectOutOfSubLevel(level, localPosition).equals(localPosition) ? null : position;
   }

   private static Object findHelper() {
      try {
         // A missing class, missing field or linkage problem yields null, which turns off
         // projection.
         var sable = Class.forName("dev.ryanhcode.sable.Sable", false, SableCompat.class.getClassLoader());
         return sable.getField("HELPER").get(null);
      } catch (ReflectiveOperationException | LinkageError ignored) {
         return null;
      }
   }

   private static Method findProjectOutMethod() {
      if (HELPER == null) {
         return null;
      }

      try {
         return HELPER.getClass().getMethod("projectOutOfSubLevel", Level.class, Position.class);
      } catch (NoSuchMethodException | SecurityException ignored) {
         return null;
      }
   }
}
