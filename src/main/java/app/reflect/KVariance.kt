package app.reflect

/**
 * Represents the variance modifier of the given type projection in the generic type usage.
 *
 * `INVARIANT` is the absence of the variance modifier.
 * `IN` and `OUT` are the `in` and `out` modifiers respectively.
 */
public enum class KVariance {

    INVARIANT,
    IN,
    OUT
}
