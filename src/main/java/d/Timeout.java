package d;

/**
 * A sink's timeout. None of its callers sets a deadline, so it carries no state.
 */
public class Timeout {
}
