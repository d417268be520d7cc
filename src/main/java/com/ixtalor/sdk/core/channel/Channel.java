package com.ixtalor.sdk.core.channel;

/**
 * The channel info that a build step writes into the APK.
 */
public class Channel {
    private final String promoteId;
    private final String promoteAccount;
    private final String version;

    /**
     * All fields empty, so getChannelId gives an empty string and toString prints '' for each.
     */
    public Channel() {
        this("", "", "");
    }

    public Channel(String promoteId, String promoteAccount, String version) {
        this.promoteId = promoteId;
        this.promoteAccount = promoteAccount;
        this.version = version;
    }

    /**
     * The channel ID is the promote_id.
     */
    public String getChannelId() {
        return promoteId;
    }

    @Override
    public String toString() {
        // The keys match those of the channel JSON.
        return "Channel{promote_id='" + promoteId + "', promote_account='" + promoteAccount
                + "', version='" + version + "'}";
    }
}
