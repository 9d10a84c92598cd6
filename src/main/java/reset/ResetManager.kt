package reset

/**
 * Handed to the authentication interceptor by the object graph; it holds no state and the
 * interceptor does not call it (the reset itself is triggered by the broadcast).
 */
class ResetManager
