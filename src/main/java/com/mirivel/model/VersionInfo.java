/*
 * Holds a version-check reply: whether the installed build is current, the server's version
 * string, whether updating is mandatory, the change text and where to download the build. All
 * fields default to false or null until set.
 */
package com.mirivel.model;

/**
 * The reply to a version check.
 */
public final class VersionInfo extends ApiResponse {

    private static final long serialVersionUID = 1902765738243385127L;

    private String version, description, download_url;

    private boolean latest, force_update;

    /**
     * The names differ: isUpToDate reads the latest field that setLatest writes. It is false until
     * set, so an unfilled reply reads as not current.
     */
    public final boolean isUpToDate() {
        return latest;
    }

    public final void setLatest(boolean value) {
        this.latest = value;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String value) {
        this.version = value;
    }

    public final boolean isForceUpdate() {
        // When true, AppManager.showUpdateDialog can be called with force set, which leaves the
        // dialog with only an update button.
        return force_update;
    }

    public final void setForceUpdate(boolean value) {
        this.force_update = value;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String value) {
        this.description = value;
    }

    public final String getDownloadUrl() {
        return download_url;
    }

    public final void setDownloadUrl(String value) {
        this.download_url = value;
    }

}
