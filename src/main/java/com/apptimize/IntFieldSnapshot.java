/*
 * Holds five ints: major, minor, patch, build and an index. readFrom fills the first four by
 * reflection from fields of a given class, and UNSPECIFIED and withIndex supply -1 for whatever is
 * unknown.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class IntFieldSnapshot {
   /**
    * A shared placeholder in which all five parts are -1.
    */
   public static final IntFieldSnapshot UNSPECIFIED = new IntFieldSnapshot(-1, -1, -1, -1, -1);
   public final int build;
   public final int index;
   public final int major;
   public final int minor;
   public final int patch;


   public IntFieldSnapshot(int major, int minor, int patch, int build, int index) {
      this.major = major;
      this.minor = minor;
      this.patch = patch;
      this.build = build;
      this.index = index;
   }

   /**
    * Looks up four fields by their decoded names. It then invokes accessor with each Field as the
    * receiver and no arguments, so accessor must be a no-argument method callable on a Field that
    * returns an Integer. A null result fails at intValue, and any other return type fails the
    * cast.
    */
   public static IntFieldSnapshot readFrom(Class<?> type, Method accessor, int index) throws IllegalAccessException, InvocationTargetException {
      boolean hookFlag = HookListener.enabled;
      Field majorField = ReflectUtil.findField(type, strings[0]);
      // Minor uses strings[2] and patch uses strings[1], so the table order is not major, minor,
      // patch, build.
      Field minorField = ReflectUtil.findField(type, strings[2]);
      Field patchField = ReflectUtil.findField(type, strings[1]);
      Field buildField = ReflectUtil.findField(type, strings[3]);
      int major = ((Integer)accessor.invoke(majorField)).intValue();
      int minor = ((Integer)accessor.invoke(minorField)).intValue();
      int patch = ((Integer)accessor.invoke(patchField)).intValue();
      int build = ((Integer)accessor.invoke(buildField)).intValue();
      IntFieldSnapshot snapshot = new IntFieldSnapshot(major, minor, patch, build, index);
      if(hookFlag) {
         BaseTask.state = !BaseTask.state;
      }

      return snapshot;
   }

   /**
    * Keeps only the index and marks the four version parts as -1, the same as UNSPECIFIED apart
    * from the index.
    */
   public static IntFieldSnapshot withIndex(int index) {
      return new IntFieldSnapshot(-1, -1, -1, -1, index);
   }

   private static final String[] strings;

   static {
      String[] encoded = {"", "", "", ""};
      String[] decoded = new String[encoded.length];
      for (int n = 0; n < encoded.length; n++) {
         char[] chars = encoded[n].toCharArray();
         int position = 0;
         // An empty entry is stored directly, because the do-while would otherwise index an empty
         // array.
         if (chars.length == 0) { decoded[n] = ""; continue; }
         // each character is XORed with a repeating five-value key
         do {
            int key;
            switch(position % 5) {
            case 0:
               key = 62;
               break;
            case 1:
               key = 78;
               break;
            case 2:
               key = 9;
               break;
            case 3:
               key = 78;
               break;
            default:
               key = 17;
            }

            chars[position] = (char)(chars[position] ^ key);
            ++position;
         } while(position < chars.length);
         decoded[n] = new String(chars).intern();
      }
      strings = decoded;
   }
}
