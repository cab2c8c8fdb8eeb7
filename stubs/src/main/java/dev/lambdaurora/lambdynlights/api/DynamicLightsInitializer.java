// Stand-in for LambDynamicLights' DynamicLightsInitializer: a mod's entry point that receives the dynamic lights context.
package dev.lambdaurora.lambdynlights.api;

public interface DynamicLightsInitializer {
    void onInitializeDynamicLights(DynamicLightsContext context);
}
