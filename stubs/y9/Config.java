// Stand-in for the configuration type that app.config.CommonConfig keeps; nothing served matches it.
package y9;

public class Config {
}
