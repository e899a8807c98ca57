/*
 * Obtains the sun.misc.Unsafe instance once, when the class loads. It tries the static theUnsafe
 * field first and the private constructor second, and records whether getAndSetObject exists.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import sun.misc.Unsafe;

public abstract class UnsafeAccess {
   public static final Unsafe UNSAFE;
   public static boolean hasGetAndSet = false;

   static {
      Unsafe unsafe;
      try {
         Field field = Unsafe.class.getDeclaredField("theUnsafe");
         field.setAccessible(true);
         unsafe = (Unsafe)field.get(null);
      } catch (Exception e) {
         // Fallback when the field cannot be read. If this also fails, class initialization throws
         // and the class cannot be used.
         try {
            Constructor<Unsafe> unsafeConstructor = Unsafe.class.getDeclaredConstructor();
            unsafeConstructor.setAccessible(true);
            unsafe = unsafeConstructor.newInstance();
         } catch (Exception e2) {
            hasGetAndSet = false;
            throw new RuntimeException(e2);
         }
      }

      // hasGetAndSet stays false when this Unsafe has no getAndSetObject(Object, long, Object).
      try {
         Unsafe.class.getMethod("getAndSetObject", Object.class, long.class, Object.class);
         hasGetAndSet = true;
      } catch (Exception ignored) {
      }

      UNSAFE = unsafe;
   }

   /**
    * Returns the offset of a field declared directly on klass. An inherited or unknown name throws
    * a RuntimeException wrapping NoSuchFieldException.
    */
   public static long fieldOffset(Class<?> klass, String field) {
      try {
         return UNSAFE.objectFieldOffset(klass.getDeclaredField(field));
      } catch (NoSuchFieldException e) {
         throw new RuntimeException(e);
      }
   }

}
