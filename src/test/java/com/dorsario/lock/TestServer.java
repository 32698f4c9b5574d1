/*
 * Starts one BackendServer lazily on the first get, and later calls return the same server. Being
 * synchronized, concurrent first calls within one class loader start only one server.
 */
package com.dorsario.lock;

import com.dorsario.stubs.backend.BackendServer;

import java.io.IOException;

/**
 * One backend stand-in per test class loader, started before the app's ServiceManager first reads
 * the server setting (the system property "dorsario.server").
 */
public final class TestServer {

    /**
     * Static, so it is shared by all tests that run in the same class loader.
     */
    private static BackendServer server;

    private TestServer() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = new BackendServer().start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only after start succeeds, so a failed start leaves the property unset and the
            // next get tries again.
            System.setProperty("dorsario.server", server.baseUrl());
        }
        return server;
    }
}
