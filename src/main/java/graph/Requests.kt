package graph

import java.util.concurrent.atomic.AtomicBoolean

/** A batch of requests; [callbacks] are its token refresh handlers. */
class RequestBatch {
    val callbacks = ArrayList<TokenRefreshHandler>()
}

interface RequestCallback {
    fun onCompleted(response: RequestResponse)
}

class RequestResponse

/** The state of one refresh of [token]; the refresh fills [result] and the permission sets. */
class TokenRefreshHandler(val token: AccessToken, val manager: AccessTokenManager) {
    val result = RefreshResult()
    val permissionsFetched = AtomicBoolean(false)
    var permissions: Set<String> = emptySet()
    var declinedPermissions: Set<String> = emptySet()
    var expiredPermissions: Set<String> = emptySet()

    /** Times are in seconds; expiresAt and expiresIn are 0 when absent. */
    class RefreshResult {
        var accessToken: String? = null
        var expiresAt = 0
        var expiresIn = 0
        var dataAccessExpirationTime: Long? = null
        var graphDomain: String? = null
    }
}
