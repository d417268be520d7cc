// Stand-in for the 3011 channel SDK, a sign-in and billing service that cannot be had here.
package com.ixtalor.sdk.open.data;

public class Option {
    private String promoteId;
    private String promoteAccount;
    private String gameId;
    private String gameName;
    private String accessKey;
    private boolean debug;

    public String getGameId() {
        return gameId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public static class Builder {
        private final Option option = new Option();

        public Builder setPromoteId(String promoteId) {
            option.promoteId = promoteId;
            return this;
        }

        public Builder setPromoteAccount(String promoteAccount) {
            option.promoteAccount = promoteAccount;
            return this;
        }

        public Builder setGameId(String gameId) {
            option.gameId = gameId;
            return this;
        }

        public Builder setGameName(String gameName) {
            option.gameName = gameName;
            return this;
        }

        public Builder setAccessKey(String accessKey) {
            option.accessKey = accessKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            option.debug = debug;
            return this;
        }

        public Option build() {
            return option;
        }
    }
}
