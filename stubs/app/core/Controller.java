// Stand-in for the ad SDK's Controller (the ad SDK is not rebuilt).
package app.core;

public interface Controller {
}
