package com.dorsario.lock.config;

import com.dorsario.baselib.config.Config;

/**
 * 默认的配置信息类
 */
public class DefaultConfig implements Config {
    /**
     * 是否可用
     */
    private boolean enabled;

    /**
     * Instantiates a new Default config.
     */
    public DefaultConfig() {
        // With no argument the config starts disabled; enabled is set only here and never changes
        // afterwards.
        this(false);
    }

    /**
     * Instantiates a new Default config.
     */
    public DefaultConfig(boolean b) {
        enabled = b;
    }
}
