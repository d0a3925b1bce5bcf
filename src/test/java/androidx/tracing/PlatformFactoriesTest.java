/*
 * Checks, under Robolectric so that android.net.Uri and other platform classes work on the JVM,
 * what the static methods of Trace$$ExternalSyntheticApiModelOutline0 return. Objects built from
 * them must exist and keep the URI, id and parent class loader passed in.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import java.util.Comparator;
import java.util.PriorityQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformFactoriesTest {

    @Test
    public void factoriesBuildTheirPlatformObjects() {
        Uri uri = Uri.parse("https://localhost/source");
        ClassLoader parent = getClass().getClassLoader();

        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.m().build());
        assertEquals(uri, Trace$$ExternalSyntheticApiModelOutline0.m(uri).build().getRegistrationUri());
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.m_2().build());
        assertEquals("channel", Trace$$ExternalSyntheticApiModelOutline0.m("channel", "Name", 3).getId());
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.m_3());
        assertSame(parent, Trace$$ExternalSyntheticApiModelOutline0.m("", parent).getParent());

        // The cast selects the Comparator overload. The test expects natural order, so "a" heads
        // the queue although it was added last.
        PriorityQueue<String> queue = Trace$$ExternalSyntheticApiModelOutline0.m((Comparator<String>) null);
        queue.add("b");
        queue.add("a");
        assertEquals("a", queue.peek());
    }
}
