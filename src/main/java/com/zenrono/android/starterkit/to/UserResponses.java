/*
 * Pairs a kit id, kept as a String unlike the int testId of TeacherTestUserResponses, with the
 * answers of one run; the list is held as passed, not copied.
 */
package com.zenrono.android.starterkit.to;

import java.util.List;

/**
 * The responses of one starter kit run, sent to kit/storeKitResult as responseJson.
 */
public class UserResponses {
    private String kitId;
    private List<UserResponse> userResponses;

    public String getKitId() {
        return kitId;
    }

    public void setKitId(String kitId) {
        this.kitId = kitId;
    }

    public List<UserResponse> getUserResponses() {
        return userResponses;
    }

    public void setUserResponses(List<UserResponse> userResponses) {
        this.userResponses = userResponses;
    }
}
