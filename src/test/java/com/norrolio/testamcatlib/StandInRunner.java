package com.norrolio.testamcatlib;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandInServer;

/**
 * Robolectric runner whose sandboxes share the one stand-in server of the JVM: its package is loaded
 * outside the sandbox class loaders, and the server is started before the first test. Tests end
 * through StandInLifecycle.
 */
public class StandInRunner extends RobolectricTestRunner {
    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Started here so that the app's first request in the first test already has a server to
        // reach.
        StandInServer.start();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return StandInLifecycle.class;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the default configuration and adds one exclusion: classes under "standin." are
        // not instrumented per sandbox, so the rows a test reads are the ones the shared server
        // recorded.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.")
                .build();
    }
}
