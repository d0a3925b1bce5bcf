/*
 * Gathers static factory methods that each pass their arguments to one Android platform or Java
 * library constructor and return the new object. They share no state and need no call order. The
 * overloads named m differ only in their parameters. Four empty no-argument methods close the
 * class.
 */
package androidx.tracing;

import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.topics.GetTopicsRequest;
import android.app.NotificationChannel;
import android.content.res.loader.ResourcesLoader;
import android.net.Uri;

import dalvik.system.DelegateLastClassLoader;

import java.util.Comparator;
import java.util.PriorityQueue;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ DeletionRequest.Builder m() {
        return new DeletionRequest.Builder();
    }

    public static /* synthetic */ WebSourceParams.Builder m(Uri uri) {
        return new WebSourceParams.Builder(uri);
    }

    public static /* synthetic */ GetTopicsRequest.Builder m_2() {
        return new GetTopicsRequest.Builder();
    }

    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ ResourcesLoader m_3() {
        return new ResourcesLoader();
    }

    public static /* synthetic */ DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    /**
     * The queue orders elements by the given comparator, and the raw types leave the element type
     * unchecked.
     */
    public static /* synthetic */ PriorityQueue m(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    /**
     * This body is empty, as are the three below, so calling any of them has no effect.
     */
    public static /* synthetic */ void m_4() {}

    public static /* synthetic */ void m$1() {}

    public static /* synthetic */ void m$2() {}

    public static /* synthetic */ void m$3() {}
}
