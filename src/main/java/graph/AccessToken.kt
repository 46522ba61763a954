/*
 * Immutable token record holding the token string, owner ids, permission sets, source, and expiry,
 * refresh and data access times.
 */
package graph

import java.util.Date

class AccessToken(
    val tokenString: String,
    val applicationId: String,
    val userId: String,
    val permissions: Set<String>,
    val declinedPermissions: Set<String>,
    val expiredPermissions: Set<String>,
    val source: String?,
    val expires: Date,
    val lastRefresh: Date,
    val dataAccessExpirationTime: Date?,
    val graphDomain: String?
)
