package kotlin.u;

/**
 * Every method forwards its arguments unchanged to the same-named static in g_2.
 */
public final class e_2
  extends g_2
{
    public static int a(int value, int other) {
        return g_2.a(value, other);
    }

    public static int b(int value, int other) {
        return g_2.b(value, other);
    }

    public static b c(int value, int other) {
        return g_2.c(value, other);
    }
}
