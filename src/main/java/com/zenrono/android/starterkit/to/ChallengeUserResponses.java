/*
 * Pairs a challenge id with a list of ChallengeUserResponse entries, stored by reference with no
 * copying or checks. This class does not implement Serializable.
 */
package com.zenrono.android.starterkit.to;

import java.util.List;

public class ChallengeUserResponses {
    private String challengeId;
    private List<ChallengeUserResponse> userResponses;

    public List<ChallengeUserResponse> getUserResponses() {
        return userResponses;
    }

    public void setUserResponses(List<ChallengeUserResponse> userResponses) {
        this.userResponses = userResponses;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }
}
