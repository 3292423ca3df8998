/*
 * Builds one instance lazily from the argument of the first getInstance call, using a volatile
 * field and double-checked locking, so arguments passed to later calls are ignored.
 */
package ch.belvavio.core.utils

/**
 * Singleton helper
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    /**
     * Get the Singleton instance
     */
    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            // Read again under the lock, since another thread may have created the instance after
            // the unlocked check.
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
