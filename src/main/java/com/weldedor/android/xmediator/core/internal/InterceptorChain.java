/*
 * Runs an ordered set of interceptors as a nested chain in front of an OkHttp chain. Each
 * interceptor receives this object, and its call to proceed hands the request on to the next
 * interceptor. Once the set is exhausted, the upstream chain takes over. The position is held in
 * mutable fields, so one instance serves a single pass; after that, every further proceed call
 * goes straight upstream.
 */
package com.weldedor.android.xmediator.core.internal;

import java.io.IOException;
import java.util.SortedSet;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * {@link Interceptor.Chain} that runs the given interceptors in their set order before handing
 * the request to the upstream OkHttp chain.
 */
public final class InterceptorChain implements Interceptor.Chain {

    public final Interceptor.Chain upstream;
    public final SortedSet interceptors;
    public int currentIndex;
    public Request currentRequest;

    public InterceptorChain(Interceptor.Chain upstream, SortedSet interceptors) {
        this.upstream = upstream;
        this.interceptors = interceptors;
        // Starts at -1 so the first proceed moves to index 0. With interceptors A and B,
        // successive proceeds land on A, then B, and then index 2 reaches upstream.
        this.currentIndex = -1;
        this.currentRequest = upstream.request();
    }

    @Override
    public final int connectTimeoutMillis() {
        return upstream.connectTimeoutMillis();
    }

    @Override
    public final int readTimeoutMillis() {
        return upstream.readTimeoutMillis();
    }

    @Override
    public final int writeTimeoutMillis() {
        return upstream.writeTimeoutMillis();
    }

    @Override
    public final Call call() {
        return upstream.call();
    }

    @Override
    public final Connection connection() {
        return upstream.connection();
    }

    @Override
    public final Response proceed(Request request) throws IOException {
        currentIndex++;

        // Once every interceptor has run, the request goes on through the upstream chain.
        if (currentIndex >= interceptors.size()) {
            return upstream.proceed(request);
        } else {
            // elementAt walks the sorted set from its start, so entries run in the set's
            // comparator order.
            Interceptor nextInterceptor = ((InterceptorEntry) CollectionsKt.elementAt(interceptors, currentIndex)).interceptor;

            currentRequest = request;

            return nextInterceptor.intercept(this);
        }
    }

    @Override
    public final Request request() {
        return currentRequest;
    }

    /**
     * The returned chain is upstream's own, so proceeding on it skips any interceptors still
     * pending here.
     */
    @Override
    public final Interceptor.Chain withConnectTimeout(int timeout, TimeUnit unit) {
        return upstream.withConnectTimeout(timeout, unit);
    }

    @Override
    public final Interceptor.Chain withReadTimeout(int timeout, TimeUnit unit) {
        return upstream.withReadTimeout(timeout, unit);
    }

    @Override
    public final Interceptor.Chain withWriteTimeout(int timeout, TimeUnit unit) {
        return upstream.withWriteTimeout(timeout, unit);
    }
}
