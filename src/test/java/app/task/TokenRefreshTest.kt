/*
 * Checks how a TokenRefreshHandler, added as a batch callback and run by case 28, completes queued
 * requests and then rebuilds the signed-in AccessToken. Each test fills the handler's result, runs
 * the batch and reads back the manager's current token.
 */
package app.task

import android.util.Pair
import graph.AccessToken
import graph.AccessTokenManager
import graph.RequestBatch
import graph.RequestCallback
import graph.RequestResponse
import graph.SdkSettings
import graph.TokenRefreshHandler
import java.util.Date
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {
    private val manager = AccessTokenManager.provider.getInstance()
    private val old = token("user")

    /**
     * Every token shares the string "old", the app "app", source "web" and the read, write and
     * email permission sets, so tests can tell refreshed fields from kept ones.
     */
    private fun token(userId: String) = AccessToken(
        "old", "app", userId, setOf("read"), setOf("write"), setOf("email"),
        "web", Date(1_000), Date(0), Date(5_000), "domain"
    )

    @Before
    fun signIn() {
        SdkSettings.initialize(RuntimeEnvironment.getApplication(), "app")
        manager.setCurrentAccessToken(old, true)
    }

    private fun refresh(requests: ArrayList<Pair<*, *>> = ArrayList(), fill: TokenRefreshHandler.() -> Unit): AccessToken? {
        val handler = TokenRefreshHandler(old, manager)
        handler.fill()
        // The flag is set before the run so the assertion below shows that the batch clears it.
        manager.refreshing.set(true)
        val batch = RequestBatch()
        batch.callbacks.add(handler)
        CaptureTask(28, requests, batch).run()
        assertFalse(manager.refreshing.get())
        return manager.currentAccessToken
    }

    @Test
    fun batchCompletesRequestsThenRefreshesTheToken() {
        val responses = ArrayList<RequestResponse>()
        val callback = object : RequestCallback {
            override fun onCompleted(response: RequestResponse) { responses.add(response) }
        }
        val sent = listOf(RequestResponse(), RequestResponse())
        // Each pair of callback and response must be completed, in order, before the refresh.
        val token = refresh(ArrayList(sent.map { Pair(callback, it) })) {
            result.accessToken = "new"
            result.expiresAt = 2_000
            result.dataAccessExpirationTime = 9L
            permissionsFetched.set(true)
            permissions = setOf("friends")
        }!!
        assertEquals(sent, responses)
        assertEquals("new", token.tokenString)
        // Expiry values are seconds: 2_000 becomes 2_000_000 ms and 9 becomes 9_000 ms.
        assertEquals(Date(2_000_000), token.expires)
        assertEquals(Date(9_000), token.dataAccessExpirationTime)
        assertEquals(listOf("app", "user", "web"), listOf(token.applicationId, token.userId, token.source))
        assertEquals(setOf("friends"), token.permissions)
        // Fetched permissions replace the old sets, so the old declined "write" is dropped.
        assertEquals(emptySet<String>(), token.declinedPermissions)
        val cache = RuntimeEnvironment.getApplication().getSharedPreferences("access_token_cache", 0)
        // The new token is also written to the cache preferences as JSON.
        assertTrue(cache.getString("access_token", "")!!.contains("\"token\":\"new\""))
    }

    @Test
    fun refreshKeepsWhatTheResultLacks() {
        val now = System.currentTimeMillis()
        val expiresIn = refresh { result.accessToken = "new"; result.expiresIn = 3_600 }!!
        // expiresIn counts from now: 3_600 s gives at least now plus 3_600_000 ms.
        assertTrue(expiresIn.expires.time >= now + 3_600_000)
        assertEquals(setOf("read"), expiresIn.permissions)

        manager.setCurrentAccessToken(old, false)
        val noExpiry = refresh { result.accessToken = "new" }!!
        assertEquals(old.expires, noExpiry.expires)
        assertEquals(old.dataAccessExpirationTime, noExpiry.dataAccessExpirationTime)

        manager.setCurrentAccessToken(old, false)
        // Without a token string the old one stays, and unfetched permissions keep all three old
        // sets.
        val noString = refresh { result.expiresAt = 2_000 }!!
        assertEquals("old", noString.tokenString)
        assertEquals(listOf(old.permissions, old.declinedPermissions, old.expiredPermissions),
            listOf(noString.permissions, noString.declinedPermissions, noString.expiredPermissions))
    }

    @Test
    fun onlyTheSameSignedInUserIsRefreshed() {
        val other = token("other")
        manager.setCurrentAccessToken(other, false)
        // A different signed-in user leaves the current token as the same object.
        assertSame(other, refresh { result.accessToken = "new" })

        manager.setCurrentAccessToken(null, false)
        assertNull(refresh { result.accessToken = "new" })

        // A user id built afresh equals "user" without being the same String, so users are
        // compared by value.
        manager.setCurrentAccessToken(token(String(charArrayOf('u', 's', 'e', 'r'))), false)
        assertEquals("new", refresh { result.accessToken = "new" }!!.tokenString)
    }
}
