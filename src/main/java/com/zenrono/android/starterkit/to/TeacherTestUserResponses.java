/*
 * Pairs a test id with its list of answers; the list is kept and returned as passed, not copied,
 * so changes the caller makes after setUserResponses show in what is sent.
 */
package com.zenrono.android.starterkit.to;

import java.util.List;

/**
 * The responses of one teacher test, sent to assessment/starterKitAsTest as responseJson.
 */
public class TeacherTestUserResponses {
    private int testId;
    private List<UserResponse> userResponses;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public List<UserResponse> getUserResponses() {
        return userResponses;
    }

    public void setUserResponses(List<UserResponse> userResponses) {
        this.userResponses = userResponses;
    }
}
