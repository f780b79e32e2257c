/*
 * Pairs a location id with a flag saying whether a provider supports it. The flag reads false
 * until it is set.
 */
package com.alnovo.go_beauty_client.model;

public class SupportedLocation {
    private String locationId;
    private boolean supportedByProvider;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public boolean isSupportedByProvider() {
        return supportedByProvider;
    }

    public void setSupportedByProvider(boolean supportedByProvider) {
        this.supportedByProvider = supportedByProvider;
    }
}
