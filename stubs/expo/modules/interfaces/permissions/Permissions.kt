// Stand-in for Expo's Permissions: asks or reads Android permissions for a module's promise.
package expo.modules.interfaces.permissions

import expo.modules.kotlin.Promise

interface Permissions {
    fun hasGrantedPermissions(vararg permissions: String): Boolean

    fun askForPermissions(responseListener: (granted: Boolean) -> Unit, vararg permissions: String)

    companion object {
        fun askForPermissionsWithPermissionsManager(manager: Permissions?, promise: Promise, vararg permissions: String) {
            if (manager == null) return promise.reject("E_NO_PERMISSIONS", "Permissions module is null.", null)
            manager.askForPermissions({ granted -> promise.resolve(response(granted)) }, *permissions)
        }

        fun getPermissionsWithPermissionsManager(manager: Permissions?, promise: Promise, vararg permissions: String) {
            if (manager == null) return promise.reject("E_NO_PERMISSIONS", "Permissions module is null.", null)
            promise.resolve(response(manager.hasGrantedPermissions(*permissions)))
        }

        // Has no canAskAgain and is never undetermined, unlike Expo's permission response, which
        // carries canAskAgain and can report undetermined.
        private fun response(granted: Boolean) = mapOf(
            "status" to if (granted) "granted" else "denied",
            "granted" to granted,
            "expires" to "never",
        )
    }
}
