// Stand-in for androidx.concurrent.futures' minified future class: a future that can be waited on,
// read and cancelled, built on CompletableFuture.
package androidx.concurrent.futures

import java.util.concurrent.CompletableFuture

class n_2<T> : CompletableFuture<T>()
