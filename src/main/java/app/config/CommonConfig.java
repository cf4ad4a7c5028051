package app.config;

import j8.Logger;
import j8.LoggerFactory;

import y9.Config;

public final class CommonConfig {
    private final Logger logger;
    private final Config config;

    public CommonConfig(Config config) {

        // Logs under the tag "common", and the config is stored as given.
        Logger logger = LoggerFactory.getLogger("common");

        this.config = config;
        this.logger = logger;
    }
}
