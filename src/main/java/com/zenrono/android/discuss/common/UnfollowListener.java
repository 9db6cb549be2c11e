/*
 * Callback that sets unfollow text, given the wroteMail flag.
 */
package com.zenrono.android.discuss.common;

public interface UnfollowListener {
    public void setUnFollowText(boolean wroteMail);
}
