/*
 * Lists the compiled class files under target/classes/com/apptimize and initialises each one with
 * Class.forName on a single worker thread, allowing 10 seconds per class. Every exception or
 * timeout is recorded with the class name. The test then asserts that enough files were found and
 * that none failed.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every class of com.apptimize initialises (the hidden-string decoders must not throw or hang). */
@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {
    @Test
    public void everyClassInitialises() throws Exception {
        File[] files = new File("target/classes/com/apptimize").listFiles((d, n) -> n.endsWith(".class"));
        ClassLoader loader = getClass().getClassLoader();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        List<String> failed = new ArrayList<>();
        for (File file : files) {
            // A nested class file such as Outer$Inner.class gives the binary name that
            // Class.forName expects.
            String name = "com.apptimize." + file.getName().replace(".class", "");
            Future<?> load = executor.submit(() -> {
                Class.forName(name, true, loader);
                return null;
            });
            try {
                load.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                failed.add(name + ": " + e);
                // A task still running after the timeout is stuck in a static initialiser. The
                // executor is shut down to interrupt it and replaced, so the remaining classes do
                // not queue behind the stuck one.
                if (!load.isDone()) {
                    executor.shutdownNow();
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        executor.shutdownNow();
        // More than 176 class files are required, so an empty or wrong directory cannot pass with
        // no failures.
        assertTrue(files.length > 176);
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
