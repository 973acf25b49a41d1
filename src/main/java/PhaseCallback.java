/**
 * Empty final class with no fields or methods; it cannot be subclassed and holds no state.
 */
public final class PhaseCallback
{
}
