// Stand-in for LambDynamicLights' DynamicLightsContext: what an initializer is handed (the behaviour manager).
package dev.lambdaurora.lambdynlights.api;

import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager;

public record DynamicLightsContext(DynamicLightBehaviorManager dynamicLightBehaviorManager) {
}
