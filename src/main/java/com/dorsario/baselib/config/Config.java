package com.dorsario.baselib.config;

/**
 * Marks a configuration object of the app (e.g. DefaultConfig). Posting one on the event bus
 * tells its subscribers that the configuration has changed.
 */
public interface Config {
}
