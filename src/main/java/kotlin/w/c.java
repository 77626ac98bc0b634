package kotlin.w;

/**
 * Each method forwards its arguments unchanged to m or l, including mask and extra. Only the
 * forwarding is fixed here, so any change in behavior belongs in those classes.
 */
public final class c
  extends o
{
    public static int a(CharSequence sequence, char ch, int index, boolean flag, int mask, Object extra) {
        return m.a(sequence, ch, index, flag, mask, extra);
    }

    public static String a(String text, char ch, String other, int mask, Object extra) {
        return m.a(text, ch, other, mask, extra);
    }

    public static boolean a(CharSequence sequence) {
        return l.a(sequence);
    }

    public static boolean a(CharSequence sequence, CharSequence other, boolean flag, int mask, Object extra) {
        return m.a(sequence, other, flag, mask, extra);
    }

    public static boolean a(String text, String other, boolean flag) {
        return l.a(text, other, flag);
    }

    public static boolean a(String text, String other, boolean flag, int mask, Object extra) {
        return l.a(text, other, flag, mask, extra);
    }

    public static boolean b(String text, String other, boolean flag) {
        return l.b(text, other, flag);
    }

    public static boolean b(String text, String other, boolean flag, int mask, Object extra) {
        return l.b(text, other, flag, mask, extra);
    }

    public static CharSequence d(CharSequence sequence) {
        return m.d(sequence);
    }
}
