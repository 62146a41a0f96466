/*
 * Holds the outcome of a login as text fields with plain getters and setters and no checks. In
 * MockView's quick login, token, userId, channelId, gameId and extension come from the server
 * reply's data object. channelUserId comes from the channel registration result, and the filled
 * object goes to the login callback with code 4.
 */
package com.pelnoria.union.android.entity;

@SuppressWarnings("unused")
public class UserInfo {
    /**
     * Filled from the "token" key of the server's data object, not from the channel token sent in
     * the request.
     */
    private String token;
    /**
     * Filled from the "uid" key of the server's data object.
     */
    private String userId;
    private String channelId;
    private String channelUserId;
    private String channelUsername;
    private String channelNickname;
    /**
     * Left unset by MockView's quick login, as are channelUsername and channelNickname.
     */
    private String avatarUrl;
    private String extension;
    private String gameId;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelNickname() {
        return channelNickname;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getChannelUsername() {
        return channelUsername;
    }

    public String getExtension() {
        return extension;
    }

    public String getGameId() {
        return gameId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelNickname(String channelNickname) {
        this.channelNickname = channelNickname;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public void setChannelUsername(String channelUsername) {
        this.channelUsername = channelUsername;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
