/*
 * Static helpers for sizing, comparing, searching, growing and shrinking arrays. The align methods
 * turn an element count into bytes, round the byte size up with alignCapacity, and then turn it
 * back into elements. obtainArray hands out shared zero-length typed arrays from a small cache
 * keyed by the class's identity hash. The append and remove helpers never change their input: they
 * return either a new array or the same reference when nothing changes.
 */
package jp.co.ixvano.carriermail;

import java.lang.reflect.Array;

public class ArrayUtils {

  private ArrayUtils() {
  }

  /**
   * Number of cache slots. Slot indexes are a hash modulo this value, so two classes can land in
   * the same slot and evict each other.
   */
  private static final int POOL_SIZE = 73;

  private static Object[] EMPTY_ARRAY;

  private static Object[] arrayCache;

  static {
    try {
      EMPTY_ARRAY = new Object[0];
      arrayCache = new Object[POOL_SIZE];
    } catch (final ArrayGuardException e) {
    }
  }

  /**
   * Returns the smallest value of the form 2^n - 12 (n from 4 to 31) that is at least size. For
   * example, 30 skips 4 and 20 and yields 52. At n = 31 the int shift wraps to 2147483636, and any
   * larger size comes back unchanged. A zero or negative size yields 4.
   */
  public static int alignCapacity(final int size) {
    for (int n = 4; n < 32; n++)
      if (size <= (1 << n) - 12) {
        return (1 << n) - 12;
      }
    return size;
  }

  public static int getAlignedCapacity(final int size) {
    return alignCapacity(size);
  }

  public static int alignToChars(final int chars) {
    int size = 0;
    try {
      // Counts two bytes per char and converts back: 11 chars become 22 bytes, which round to 52,
      // giving 26 chars.
      size = alignCapacity(chars << 1) / 2;
    } catch (final ArrayGuardException e) {
    }
    return size;
  }

  public static int alignToShorts(final int shorts) {
    int size = 0;
    try {
      size = alignCapacity(shorts << 1) / 2;
    } catch (final ArrayGuardException e) {
    }
    return size;
  }

  public static int alignToInts(final int ints) {
    int size = 0;
    try {
      size = alignCapacity(ints << 2) / 4;
    } catch (final ArrayGuardException e) {
    }
    return size;
  }

  public static int alignToFloats(final int floats) {
    int size = 0;
    try {
      size = alignCapacity(floats << 2) / 4;
    } catch (final ArrayGuardException e) {
    }
    return size;
  }

  public static int alignToObjects(final int objects) {
    int size = 0;
    try {
      size = alignCapacity(objects << 2) / 4;
    } catch (final ArrayGuardException e) {
    }
    return size;
  }

  public static int alignToLongs(final int longs) {
    int size = 0;
    try {
      size = alignCapacity(longs << 3) / 8;
    } catch (final ArrayGuardException e) {
    }
    return size;
  }

  public static boolean regionEquals(final byte[] a, final byte[] b,
      final int length) {
    boolean result = true;

    // The same reference, including both being null, counts as equal without checking lengths.
    if (a != b) {
      // Only the first length bytes are compared, so longer arrays with a matching prefix count as
      // equal. Length 0 gives true for any two non-null arrays.
      if (a == null || b == null || a.length < length || b.length < length) {
        result = false;
      } else {
        for (int n = 0; n < length; n++)
          if (a[n] != b[n]) {
            result = false;
            break;
          }
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] obtainArray(final Class<T> klass) {

    final Object[] array;

    if (klass == Object.class) {
      array = EMPTY_ARRAY;
    } else {
      // Dividing the identity hash by 8, masking the sign bit and taking the remainder maps the
      // class to a slot from 0 to 72.
      final int index = (System.identityHashCode(klass) / 8 & 0x7fffffff)
          % POOL_SIZE;
      Object item = arrayCache[index];
      // A slot holding another class's array is overwritten, so the result is always an empty
      // array of klass but not always the same instance.
      if (item == null || item.getClass().getComponentType() != klass) {
        item = Array.newInstance(klass, 0);
        arrayCache[index] = item;
      }
      array = (Object[]) item;
    }

    return (T[]) array;
  }

  /**
   * Null matches only null, and other values match by equals. A null array throws
   * NullPointerException from the loop.
   */
  public static <T> boolean contains(final T[] array, final T value) {
    for (final T item : array) {
      if (item == null) {
        if (value == null) return true;
      } else {
        if (value == null) continue;
        if (item.equals(value)) return true;
      }
    }
    return false;
  }

  public static boolean containsInt(final int[] ints, final int value) {
    try {
      for (final int v : ints)
        if (v == value) return true;
    } catch (final ArrayGuardException e) {
    }
    return false;
  }

  public static long sumLongs(final long[] array) {
    long result = 0;
    // Overflow wraps silently under Java long arithmetic.
    for (final long v : array)
      result += v;
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] append(final Class<T> component, final T[] array,
      final T obj) {

    T[] result;

    try {
      // A null array is treated as empty, producing a one-element array that holds obj.
      int pos = 0;
      if (array != null) {
        pos = array.length;
        result = (T[]) Array.newInstance(component, pos + 1);
        System.arraycopy(array, 0, result, 0, pos);
      } else {
        result = (T[]) Array.newInstance(component, 1);
      }
      result[pos] = obj;
    } catch (final ArrayGuardException e) {
      result = null;
    }

    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] remove(final Class<T> component, final T[] array,
      final T obj) {

    T[] result;
    try {
      if (array != null) {
        final int N = array.length;
        for (int i = 0; i < N; i++) {
          // Matches by reference, not equals, and removes only the first occurrence.
          if (array[i] == obj) {
            // Removing the only element returns null rather than an empty array.
            if (N == 1) {
              return null;
            }

            result = (T[]) Array.newInstance(component, N - 1);
            System.arraycopy(array, 0, result, 0, i);
            System.arraycopy(array, i + 1, result, i, N - i - 1);
            return result;
          }
        }
      }
      // No match, or a null array, returns the input reference itself.
      result = array;
    } catch (final ArrayGuardException e) {
      result = null;
    }

    return result;
  }

  public static int[] appendInt(int[] array, final int element) {

    try {
      if (array != null) {
        final int N = array.length;
        // If element is already present, the same array is returned without copying, so the array
        // acts like a set.
        for (int i = 0; i < N; i++)
          if (array[i] == element) return array;

        final int[] newArray = new int[N + 1];
        System.arraycopy(array, 0, newArray, 0, N);
        newArray[N] = element;
        array = newArray;
      } else {
        array = new int[] { element };
      }
    } catch (final ArrayGuardException e) {
      array = null;
    }

    return array;
  }

  public static int[] removeInt(final int[] array, final int element) {
    if (array != null) {
      final int N = array.length;
      // Only the first match is removed. Removing the only element yields an empty array, and no
      // match returns the input.
      for (int i = 0; i < N; i++)
        if (array[i] == element) {
          final int[] newArray = new int[N - 1];
          if (i > 0) System.arraycopy(array, 0, newArray, 0, i);
          if (i < N - 1)
            System.arraycopy(array, i + 1, newArray, i, N - i - 1);
          return newArray;
        }
    }
    return array;
  }
}
