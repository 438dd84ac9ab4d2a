package d;

/**
 * Throws a throwable without wrapping it, checked or not.
 */
public final class u {
    private u() {
    }

    public static void a(Throwable throwable) {
        u.<RuntimeException>sneakyThrow(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
