/*
 * Keeps one in-memory access token and can mirror it as JSON in private shared preferences; the
 * constructor is private, so the manager is reached through the companion's provider.
 */
package graph

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/** Holds the current access token and writes it to the token cache. */
class AccessTokenManager private constructor() {
    val refreshing = AtomicBoolean(false)
    var currentAccessToken: AccessToken? = null
        private set

    fun setCurrentAccessToken(token: AccessToken?, saveToCache: Boolean) {
        // Memory is updated even when saving is off, so the cache can then hold an older token.
        currentAccessToken = token
        if (saveToCache) {
            // Throws if SdkSettings.initialize has not run, because applicationContext is
            // lateinit.
            val cache = SdkSettings.applicationContext.getSharedPreferences(CACHE, Context.MODE_PRIVATE)
            if (token == null) {
                cache.edit().remove(CACHE_KEY).apply()
            } else {
                // Dates are stored as epoch milliseconds, and null optional fields leave their
                // keys out, because JSONObject.put with null removes the key.
                val json = JSONObject()
                    .put("token", token.tokenString)
                    .put("application_id", token.applicationId)
                    .put("user_id", token.userId)
                    .put("permissions", JSONArray(token.permissions))
                    .put("declined_permissions", JSONArray(token.declinedPermissions))
                    .put("expired_permissions", JSONArray(token.expiredPermissions))
                    .put("source", token.source)
                    .put("expires_at", token.expires.time)
                    .put("last_refresh", token.lastRefresh.time)
                    .put("data_access_expiration_time", token.dataAccessExpirationTime?.time)
                    .put("graph_domain", token.graphDomain)
                cache.edit().putString(CACHE_KEY, json.toString()).apply()
            }
        }
    }

    class Provider {
        /**
         * Each Provider makes its own manager, and the companion's single provider gives the
         * shared one.
         */
        private val manager = AccessTokenManager()

        fun getInstance(): AccessTokenManager = manager
    }

    companion object {
        private const val CACHE = "access_token_cache"
        private const val CACHE_KEY = "access_token"
        val provider = Provider()
    }
}
