/*
 * Holds a class reference; a() throws NullPointerException instead of returning b_2.
 */
package g8;

public abstract class a_2 {
  private static final Class<?> a = a_2.class;

  public static b_2 a() {
    throw null;
  }
}
