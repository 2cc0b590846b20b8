/*
 * Runs a closure over every item on a fixed-size thread pool, then waits for the results in
 * submission order and prints a summary. Failures are unwrapped and collected. With failFast, the
 * first failure found in that order stops the pool and is rethrown; otherwise every item runs and
 * errors are only reported.
 */
package com.syrolio.cpiview.util

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class Parallel {

    static <T> void run(Collection<T> items,
                        int parallelism = 4,
                        String taskName = 'Parallel task',
                        boolean failFast = false,
                        Closure action) {
        if (!items || items.isEmpty()) {
            println "${taskName}: nothing to do."
            return
        }

        ExecutorService service = Executors.newFixedThreadPool(parallelism)
        List<Future<Void>> futures = []
        println "${taskName}: ${items.size()} item(s), parallelism=${parallelism}"
        items.each { item ->
            futures << service.submit((Callable) {
                action.call(item)
                return null
            })
        }

        // Tasks already submitted still run; this only stops new submissions so the pool can
        // terminate.
        service.shutdown()
        List<Throwable> errors = []
        futures.each { Future<Void> f ->
            try {
                f.get()
            } catch (ExecutionException e) {
                Throwable cause = e.cause ?: e
                errors << cause
                if (failFast) {
                    // Interrupts running tasks and drops queued ones before the cause reaches the
                    // caller.
                    service.shutdownNow()
                    throw cause
                }
            }
        }
        service.awaitTermination(1, TimeUnit.HOURS)

        if (!errors.isEmpty()) {
            println "${taskName}: completed with ${errors.size()} error(s)."
            // Only the first ten errors are detailed, so with 12 errors the last line reads "...
            // (2 more)".
            errors.take(10).eachWithIndex { err, i ->
                println "  ${i + 1}) ${err.class.simpleName}: ${err.message}"
                err.printStackTrace(System.out)
            }
            if (errors.size() > 10) {
                println "  ... (${errors.size() - 10} more)"
            }
        } else {
            println "${taskName}: completed successfully."
        }
    }
}
