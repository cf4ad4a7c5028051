/*
 * Keeps the given Config together with an slf4j logger named "common"; both are assigned once in
 * the constructor.
 */
package app.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import y9.Config;

public final class CommonConfig {
    private final Logger logger;
    private final Config config;

    public CommonConfig(Config config) {

        this.logger = LoggerFactory.getLogger("common");

        this.config = config;
    }
}
