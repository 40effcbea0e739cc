package platform

/**
 * Base platform handler: attaches a suppressed exception through Throwable.addSuppressed when the
 * runtime has that method, and does nothing otherwise.
 */
open class FailureHandler {
    open fun suppressException(cause: Throwable, exception: Throwable) {
        Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" }?.invoke(cause, exception)
    }
}
