package hd;

/**
 * Both constants hold no state and behave identically.
 */
public enum c_2 implements jd.a_2<Object> {
    /**
     * An always empty instance that ignores calls to its methods.
     */
    INSTANCE,
    /**
     * An always empty instance that ignores calls to its methods.
     */
    NEVER;

    /**
     * Keeps only bit 2 of the requested mode.
     *
     * @param mode the requested mode
     * @return {@code mode & 2}
     */
    @Override
    public int i(int mode) {
        // For example, mode 3 gives 2, mode 1 gives 0, and mode 6 gives 2.
        return mode & 2;
    }

    /**
     * Throws {@link UnsupportedOperationException} and ignores the value.
     *
     * @param v the value to offer (ignored)
     * @return nothing ever
     * @throws UnsupportedOperationException always thrown
     */
    @Override
    public boolean f(Object v) {
        // Offering a value always fails, so callers must never offer to these instances.
        throw new UnsupportedOperationException("Should not be called!");
    }

    /**
     * Always returns null.
     *
     * @return always null
     */
    @Override
    public Object h() {
        return null;
    }

    /**
     * Always return true.
     * @return true
     */
    @Override
    public boolean isEmpty() {
        return true;
    }

    /**
     * Holds nothing, so clearing has no effect.
     */
    @Override
    public void clear() {
        // ignored
    }

    @Override
    public void d() {
        // ignored
    }
}
