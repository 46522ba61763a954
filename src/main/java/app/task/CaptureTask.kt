/*
 * Packs many small, unrelated jobs into one Runnable: run() switches on caseIndex, casts target
 * and payload to the types that case expects, and does the job, so each index must be paired with
 * matching objects or the casts fail. Cases 0–2 push video size, format and decoder counters into
 * a player and its analytics collector. Cases 3–6 run on the main thread and forward a capture
 * outcome to the callbacks' executor, either as a CaptureResultTask or as a new CaptureTask with
 * index 8, 9 or 10. Cases 11–21 settle futures, observers, latches and scheduled jobs. Cases 22–27
 * wire textures and surfaces into processing sessions, and any other index delivers request
 * responses and refreshes access tokens.
 */
package app.task

import analytics.AnalyticsEvent
import android.app.job.JobParameters
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.ImageWriter
import android.util.Pair
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LiveData
import callbacks.SurfaceOutputListener
import camera.ImageCaptureException
import camera.ImageProxy
import camera.ImageSaveResult
import camera.OutputSurfaceRequest
import camera.SurfaceOutputEvent
import camera2.ImageReleaseListener
import capture.CaptureCallbacks
import capture.CaptureOwner
import capture.CaptureRegistry
import capture.CaptureResultTask
import capture.CaptureSession
import capture.TransformationListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.crashlytics.internal.concurrency.VideoAnalyticsEvent
import core.DeferrableSurface
import core.FutureCallback
import core.LiveDataObserver
import core.LiveDataValue
import core.PendingOperation
import core.ResultFuture
import dualprocessing.PreviewReleaseCallback
import dualprocessing.PreviewSession
import gl.ConcurrencyUtils
import graph.AccessToken
import graph.AccessTokenManager
import graph.RequestBatch
import graph.RequestCallback
import graph.RequestResponse
import livedata.MergeSourceFactory
import livedata.MergeSourceObserver
import livedata.MergedLiveData
import logging.Logger
import media.Format
import media.VideoSize
import player.DecoderCounters
import player.DecoderReuseEvaluation
import player.VideoSizeEvent
import processing.PendingCapture
import processing.SurfaceOutput
import processing.SurfaceSession
import sync.ObserverSet
import threading.ThreadGuard
import util.Preconditions
import util.ResultConsumer
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference

/**
 * Runnable whose work is selected by [caseIndex]; [target] and [payload] are the
 * objects that work acts on.
 */
class CaptureTask(
    val caseIndex: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {

    /**
     * Only the three-argument secondary constructor sets this, and only case 1 reads it; tasks
     * built any other way leave it null.
     */
    private var reuseEvaluation: DecoderReuseEvaluation? = null

    /**
     * Builds a case 1 task with the dispatcher as target and the format as payload; the reuse
     * evaluation is kept for the analytics event.
     */
    constructor(
        dispatcher: VideoEventDispatcher,
        format: Format,
        reuseEvaluation: DecoderReuseEvaluation?,
    ) : this(
        1,
        dispatcher,
        format,
    ) {
        // The primary constructor has no parameter for it, so it is assigned after delegating.
        this.reuseEvaluation = reuseEvaluation
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each branch trusts the types its caller paired with the index, so a wrong target or
        // payload fails with a cast exception rather than being skipped.
        when (caseIndex) {
            0 -> {
                val dispatcher = target as VideoEventDispatcher
                val player = dispatcher.listener.player
                val videoSize = payload as VideoSize
                // The player's stored size is updated before the listener event is sent, so the
                // field already holds the new size when listeners are notified.
                player.videoSize = videoSize
                player.listeners.sendEvent(25, VideoSizeEvent(videoSize))
            }
            1 -> {
                val dispatcher = target as VideoEventDispatcher
                val listener = dispatcher.listener
                val format = payload as Format
                val player = listener.player
                player.videoFormat = format
                val collector = player.analyticsCollector
                // The event carries the format together with reuseEvaluation, which is null unless
                // the secondary constructor supplied one.
                collector.sendEvent(collector.generateReadingEventTime(), 1017, AnalyticsEvent(0, format, reuseEvaluation))
            }
            2 -> {
                val dispatcher = target as VideoEventDispatcher
                val counters = payload as DecoderCounters
                // Taking the lock makes pending counter updates visible
                synchronized(counters) {}
                val listener = dispatcher.listener
                val player = listener.player
                val collector = player.analyticsCollector
                // The event time is taken from the queue tracker's playing period.
                val eventTime = collector.generateEventTime(collector.queueTracker.playingPeriod)
                collector.sendEvent(
                    eventTime,
                    1020,
                    VideoAnalyticsEvent(12, eventTime, counters)
                )
                // The format is cleared only after the counters event has been sent.
                player.videoFormat = null
            }
            3 -> {
                val session = (target as CaptureOwner).session
                ThreadGuard.checkMainThread()
                // An aborted session closes the image so it is released and never reaches the
                // callbacks.
                val aborted = session.aborted
                val image = payload as ImageProxy
                if (aborted) {
                    image.close()
                } else {
                    // The capture-state future must already be done; otherwise checkState throws
                    // IllegalStateException with this message.
                    Preconditions.checkState(
                        session.captureState.future.isDone,
                        "onImageCaptured() must be called before onFinalResult()"
                    )
                    session.markComplete()
                    val callbacks = session.callbacks
                    // Delivery moves off the main thread to the callbacks' own executor, wrapped
                    // in a CaptureResultTask.
                    callbacks.executor.execute(
                        CaptureResultTask(
                            callbacks,
                            image
                        )
                    )
                }
            }
            4 -> {
                val session = (target as CaptureOwner).session
                ThreadGuard.checkMainThread()
                // An aborted session drops the save result without calling any callback.
                if (!session.aborted) {
                    Preconditions.checkState(
                        session.captureState.future.isDone,
                        "onImageCaptured() must be called before onFinalResult()"
                    )
                    session.markComplete()
                    val callbacks = session.callbacks
                    val saveResult = payload as ImageSaveResult
                    // Re-posted as case 10, which calls onImageSaved on the callbacks' executor.
                    callbacks.executor.execute(
                        CaptureTask(
                            10,
                            callbacks,
                            saveResult,
                        )
                    )
                }
            }
            5 -> {
                val session = (target as CaptureOwner).session
                ThreadGuard.checkMainThread()
                // Unlike cases 3, 4 and 6, this branch neither checks the capture state nor marks
                // the session complete, so a postview bitmap does not finish the capture.
                if (!session.aborted) {
                    val callbacks = session.callbacks
                    val bitmap = payload as Bitmap
                    // Re-posted as case 9 on the callbacks' executor.
                    callbacks.executor.execute(
                        CaptureTask(
                            9,
                            callbacks,
                            bitmap,
                        )
                    )
                }
            }
            6 -> {
                val session = (target as CaptureOwner).session
                ThreadGuard.checkMainThread()
                if (!session.aborted) {
                    Preconditions.checkState(
                        session.captureState.future.isDone,
                        "onImageCaptured() must be called before onFinalResult()"
                    )
                    session.markComplete()
                    val imageCaptureException = payload as ImageCaptureException
                    ThreadGuard.checkMainThread()
                    val callbacks = session.callbacks
                    // Re-posted as case 8, which calls onError on the callbacks' executor.
                    callbacks.executor.execute(
                        CaptureTask(
                            8,
                            callbacks,
                            imageCaptureException,
                        )
                    )
                }
            }
            7 -> {
                (target as CaptureRegistry).pendingRequests.remove(payload as CaptureSession)
            }
            8 -> {
                // When no callback is set, this throws IllegalStateException with the given
                // message instead of dropping the error.
                val callback = (target as CaptureCallbacks).callback
                    ?: throw IllegalStateException("One and only one callback is allowed.")
                callback.onError(
                    payload as ImageCaptureException
                )
            }
            // A null callback makes this a no-op, so the bitmap is simply not delivered.
            9 -> {
                (target as CaptureCallbacks).callback?.onPostviewBitmapAvailable(
                    payload as Bitmap
                )
            }
            10 -> {
                // The callback must be non-null here; `!!` throws NullPointerException otherwise.
                val callback = (target as CaptureCallbacks).callback!!
                val saveResult = payload as ImageSaveResult
                callback.onImageSaved(saveResult)
            }
            11 -> {
                val observerSet = target as ObserverSet
                val operation = payload as PendingOperation
                // Removal and the emptiness check both happen under the set's lock.
                synchronized(observerSet.lock) {
                    observerSet.pending.remove(operation)
                    // The last pending operation completes the shared future
                    if (observerSet.pending.isEmpty()) {
                        (observerSet.completer as CallbackToFutureAdapter.Completer<Any?>).set(null)
                        // Completer and future are cleared after the completer has been set.
                        observerSet.completer = null
                        observerSet.future = null
                    }
                }
            }
            12 -> {
                val callback = payload as FutureCallback<Any?>
                val future = target as ResultFuture
                try {
                    // Reading the result and calling onSuccess both sit inside the try, so an
                    // ExecutionException or InterruptedException thrown by either is routed to
                    // onError; other exceptions propagate.
                    callback.onSuccess(future.result.value)
                } catch (e: ExecutionException) {
                    callback.onError(e)
                } catch (e: InterruptedException) {
                    callback.onError(e)
                }
            }
            13 -> {
                val surface = target as DeferrableSurface
                val stackTrace = payload as String
                try {
                    // Blocks until the surface's termination future finishes.
                    surface.terminationFuture.get()
                    // The active count is decremented only on normal termination; the total count
                    // is read, not changed.
                    surface.logCounts(
                        DeferrableSurface.activeCount.decrementAndGet(),
                        DeferrableSurface.totalCount.get(),
                        "Surface terminated"
                    )
                } catch (e: Exception) {
                    // The payload is a stack trace captured as a string earlier, attached to the
                    // warning so the log shows where it came from.
                    Logger.warn(
                        "DeferrableSurface",
                        "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace
                    )
                    // closed and useCount are read under the surface's lock so the two values in
                    // the message are consistent.
                    synchronized(surface.lock) {
                        val message = String.format(
                            "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                            surface,
                            surface.closed,
                            surface.useCount
                        )
                        // The original exception is kept as the cause of the rethrown
                        // IllegalArgumentException.
                        throw IllegalArgumentException(message, e)
                    }
                }
            }
            14 -> {
                (target as LiveDataObservable).liveData.removeObserver(payload as LiveDataObserver)
            }
            15 -> {
                val value = (target as LiveDataObservable).liveData.value
                val completer = payload as CallbackToFutureAdapter.Completer<Any?>
                // A LiveData without a value yet fails the future instead of completing it with
                // null.
                if (value == null) {
                    completer.setException(IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    completer.set(value.state)
                }
            }
            16 -> {
                val observer = target as LiveDataObserver
                // Inactive observers drop the value without calling the delegate.
                if (observer.active.get()) {
                    val value = payload as LiveDataValue
                    val state = value.state
                    observer.delegate.accept(state)
                }
            }
            17 -> {
                val merged = target as MergedLiveData
                // A fresh factory and observer are built on every run.
                val sourceFactory = MergeSourceFactory(0, merged)
                val observer = MergeSourceObserver(sourceFactory)
                val source = payload as LiveData<*>?
                if (source == null) {
                    throw NullPointerException("source cannot be null")
                }
                val newSource = MergedLiveData.Source(source, observer)
                // putIfAbsent returns the existing entry for this source, or null if the new entry
                // was stored.
                val existing = merged.sources.putIfAbsent(source, newSource)
                if (existing != null && existing.observer !== observer) {
                    throw IllegalArgumentException("This source was already added with the different observer")
                }
                // A newly added source starts observing forever only while the merged LiveData has
                // active observers.
                if (existing == null && merged.hasActiveObservers()) {
                    source.observeForever(newSource)
                }
            }
            18 -> {
                val task = target as QueuedTask
                val latch = payload as CountDownLatch
                try {
                    task.run()
                } finally {
                    // The latch is counted down in finally, so a thread waiting on it is released
                    // even if the task throws.
                    latch.countDown()
                }
            }
            19 -> {
                (target as CallbackToFutureAdapter.Completer<Any?>).set(null)
                (payload as ResolvableFuture<*>).cancel(true)
            }
            20 -> {
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            }
            21 -> {
                (target as ImageReleaseListener).onImageReleased(payload as ImageWriter)
            }
            22 -> {
                (target as SurfaceSession).pendingCaptures.add(payload as PendingCapture)
            }
            23 -> {
                val session = target as SurfaceSession
                val executor = session.executor
                val output = payload as SurfaceOutput
                // The surface is obtained on the session's executor, with a listener tagged 2 that
                // is bound to this session and output.
                val surface = output.getSurface(executor, SurfaceOutputListener(2, session, output))
                session.renderer.registerOutputSurface(surface)
                // Recording the output-to-surface mapping keeps the surface reachable by its
                // output after it is registered with the renderer.
                session.outputSurfaces.put(output, surface)
            }
            24 -> {
                val session = target as SurfaceSession
                session.inputSurfaceCount++
                val renderer = session.renderer
                // Both checks must pass before a SurfaceTexture is created from the renderer's
                // texture name.
                ConcurrencyUtils.checkInitialized(renderer.initialized, true)
                ConcurrencyUtils.checkGlThread(renderer.glThread as Thread)
                val textureName = renderer.textureName
                val texture = SurfaceTexture(textureName)
                val request = payload as OutputSurfaceRequest
                val resolution = request.resolution
                // The default buffer size matches the requested resolution, so producers fill
                // frames of that size.
                texture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(texture)
                val listener = TransformationListener(5, session, request)
                val executor = session.executor
                request.setListener(executor, listener)
                // The release callback receives the session, request, texture and surface it
                // should release later.
                request.provideSurface(surface, executor, processing.SurfaceReleaseCallback(session, request, texture, surface))
                // Frames are reported to the session on the session's handler, set only after the
                // surface has been provided.
                texture.setOnFrameAvailableListener(session, session.handler)
            }
            25 -> {
                val output = target as SurfaceOutput
                ((payload as AtomicReference<*>).get() as ResultConsumer<SurfaceOutputEvent>)
                    .accept(SurfaceOutputEvent(output))
            }
            26 -> {
                val session = target as PreviewSession
                session.inputSurfaceCount++
                val request = payload as OutputSurfaceRequest
                val renderer = session.renderer
                ConcurrencyUtils.checkInitialized(renderer.initialized, true)
                ConcurrencyUtils.checkGlThread(renderer.glThread as Thread)
                val primary = request.primary
                // The request's primary flag chooses which of the renderer's two texture names
                // backs the new texture.
                val textureName = if (primary) renderer.primaryTextureName else renderer.secondaryTextureName
                val texture = SurfaceTexture(textureName)
                val resolution = request.resolution
                texture.setDefaultBufferSize(resolution.width, resolution.height)
                val surface = Surface(texture)
                val releaseCallback = PreviewReleaseCallback(session, texture, surface)
                request.provideSurface(surface, session.executor, releaseCallback)
                // Only the secondary texture drives frame callbacks
                if (primary) {
                    session.primaryTexture = texture
                } else {
                    session.secondaryTexture = texture
                    texture.setOnFrameAvailableListener(session, session.handler)
                }
            }
            27 -> {
                val session = target as PreviewSession
                val executor = session.executor
                val output = payload as SurfaceOutput
                // Same flow as case 23, with a listener tagged 3 bound to this preview session.
                val surface = output.getSurface(executor, SurfaceOutputListener(3, session, output))
                session.renderer.registerOutputSurface(surface)
                session.outputSurfaces.put(output, surface)
            }
            else -> {
                val requests = target as ArrayList<Pair<*, *>>
                val batch = payload as RequestBatch
                // First every queued response is delivered to its own callback, in list order.
                for (pair in requests) {
                    val callback = pair.first as RequestCallback
                    val response = pair.second
                    callback.onCompleted(response as RequestResponse)
                }
                // Then each batch callback refreshes its access token.
                for (handler in batch.callbacks) {
                    val token = handler.token
                    val result = handler.result
                    val permissionsFetched = handler.permissionsFetched
                    var permissions = handler.permissions
                    var declinedPermissions = handler.declinedPermissions
                    var expiredPermissions = handler.expiredPermissions
                    val manager = handler.manager
                    // refreshing is reset in the finally below, whether or not a refresh is
                    // applied.
                    val refreshing = manager.refreshing
                    var newTokenString = result.accessToken
                    val expiresAt = result.expiresAt
                    val dataAccessExpirationTime = result.dataAccessExpirationTime
                    var graphDomain = result.graphDomain
                    try {
                        val provider = AccessTokenManager.provider
                        if (provider.getInstance().currentAccessToken != null) {
                            val currentUserId = provider.getInstance().currentAccessToken?.userId
                            // The refresh only applies while the same user is signed in
                            if (currentUserId == token.userId &&
                                (permissionsFetched.get() || newTokenString != null || expiresAt != 0)
                            ) {
                                var expires = token.expires
                                // An absolute expiry in seconds takes precedence; otherwise
                                // expiresIn is added to now, e.g. expiresIn 3600 gives now +
                                // 3,600,000 ms; with neither, the old expiry is kept. Multiplying
                                // by 1000L does the arithmetic in Long.
                                if (result.expiresAt != 0) {
                                    expires = Date(result.expiresAt * 1000L)
                                } else if (result.expiresIn != 0) {
                                    val now = Date().time
                                    expires = Date(result.expiresIn * 1000L + now)
                                }
                                if (newTokenString == null) {
                                    newTokenString = token.tokenString
                                }
                                val applicationId = token.applicationId
                                val userId = token.userId
                                // Unless permissions were fetched, all three permission sets come
                                // from the existing token.
                                if (!permissionsFetched.get()) {
                                    permissions = token.permissions
                                }
                                if (!permissionsFetched.get()) {
                                    declinedPermissions = token.declinedPermissions
                                }
                                if (!permissionsFetched.get()) {
                                    expiredPermissions = token.expiredPermissions
                                }
                                val source = token.source
                                val lastRefresh = Date()
                                // The data-access expiration is also in seconds and falls back to
                                // the token's own value when absent.
                                val dataAccessExpiration = if (dataAccessExpirationTime != null) {
                                    Date(dataAccessExpirationTime * 1000L)
                                } else {
                                    token.dataAccessExpirationTime
                                }
                                if (graphDomain == null) {
                                    graphDomain = token.graphDomain
                                }
                                // Missing fields are taken from the old token, so only the values
                                // the response supplied change.
                                val refreshedToken = AccessToken(
                                    newTokenString,
                                    applicationId,
                                    userId,
                                    permissions,
                                    declinedPermissions,
                                    expiredPermissions,
                                    source,
                                    expires,
                                    lastRefresh,
                                    dataAccessExpiration,
                                    graphDomain
                                )
                                // The refreshed token replaces the current one through the same
                                // provider instance that was checked above.
                                provider.getInstance().setCurrentAccessToken(refreshedToken, true)
                            }
                        }
                    } finally {
                        // Always cleared, even when the user differs, the condition fails or an
                        // exception is thrown.
                        refreshing.set(false)
                    }
                }
            }
        }
    }
}
