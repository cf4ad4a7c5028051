// Stand-in for Expo's coded exceptions, the ones the app's modules throw.
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String?, cause: Throwable? = null) :
    Exception(message, cause)

class Exceptions {
    class ReactContextLost : CodedException("ERR_REACT_CONTEXT_LOST", "The react context has been lost")

    class MissingActivity : CodedException("ERR_MISSING_ACTIVITY", "The current activity is no longer available")
}
