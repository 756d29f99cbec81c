package com.ixtatec.assistant;

/**
 * Stored copy of the ad policy.
 */
public interface PolicyCache {
    void savePolicy(AdPolicy policy);

    /**
     * The stored copy, as last saved through savePolicy.
     */
    AdPolicy loadPolicy();

    void clearPolicy();
}
