// Stand-in for the ad SDK's AdManager (the ad SDK is not rebuilt): the owner of its tasks.
package app.ads;

public class AdManager {
}
