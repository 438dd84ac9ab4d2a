package d;

/**
 * Throws a throwable without wrapping it, checked or not.
 */
public final class Util {
    private Util() {
    }

    public static void sneakyRethrow(Throwable throwable) {
        Util.<RuntimeException>sneakyThrow(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
