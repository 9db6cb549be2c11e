/*
 * Describes one challenge between a challenger and a receiver: their ids, group, status, winner,
 * won counts and scores, plus display data such as names, profile pictures and time strings.
 * Instances are Serializable. Two instances are equal when their challenge ids match without
 * regard to case. The nested status enum maps integer codes to the stages of a challenge and back.
 */
package com.zenrono.android.starterkit.to;

import java.io.Serializable;

public class ChallengeTO implements Serializable {
    /**
     * Codes 0 to 4 follow declaration order. getValue is the only way back from a stored code to a
     * constant.
     */
    public enum ChallengeStatus{
        INITIATED(0), CHALLENGER_COMPLETED(1), ACCEPTED(2),REJECTED(3),COMPLETED(4);

        private int code;

        private ChallengeStatus(){}

        private ChallengeStatus(int code){
            this.code = code;
        }

        /**
         * Scans all constants linearly. Any unmatched code, for example 9, falls back to
         * INITIATED, so an unknown stored status reads as a freshly started challenge.
         */
        public static ChallengeStatus getValue(int code){
            for(ChallengeStatus status: ChallengeStatus.values()){
                if(status.getCode() == code) return status;
            }
            return ChallengeStatus.INITIATED;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Explicit serialization id. Changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1387349448778982861L;
    private String challengeId;
    private String groupId;
    private String challengerId;
    private String receiverId;
    /**
     * Stays null until setStatus is called; the constructor assigns nothing.
     */
    private ChallengeStatus status;
    private String winnerUserId;
    private String winnerUserName;
    private int challengerWonCount;
    private int receiverWonCount;

    private String challengerName;
    private String challengerProfilePic;
    private String receiverName;
    private String receiverProfilePic;
    /**
     * challangeTime and showTime are kept as raw strings and are never parsed or compared here.
     */
    private String challangeTime;
    private String receiverProfileUri;
    private String showTime;
    /**
     * Because the field carries the is prefix, its accessors are isReceiverOnGradeStack and
     * setReceiverOnGradeStack.
     */
    private boolean isReceiverOnGradeStack;

    private String challengerUserName;
    private String receiverUserName;
    /**
     * Starts at 0 and is only stored and returned here.
     */
    private int currentTester = 0;

    private int challengerScore;
    private int receiverScore;

    /**
     * Unlike the other booleans, this one defaults to true, so a new instance reports
     * isSubmitResult() as true until it is set to false.
     */
    private boolean submitResult = true;


    public ChallengeTO(){}

    public String getChallengerName() {
        return challengerName;
    }

    public void setChallengerName(String challengerName) {
        this.challengerName = challengerName;
    }

    public String getChallengerProfilePic() {
        return challengerProfilePic;
    }

    public void setChallengerProfilePic(String challengerProfilePic) {
        this.challengerProfilePic = challengerProfilePic;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverProfilePic() {
        return receiverProfilePic;
    }

    public void setReceiverProfilePic(String receiverProfilePic) {
        this.receiverProfilePic = receiverProfilePic;
    }

    public String getWinnerUserName() {
        return winnerUserName;
    }

    public void setWinnerUserName(String winnerUserName) {
        this.winnerUserName = winnerUserName;
    }


    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getWinnerUserId() {
        return winnerUserId;
    }

    public void setWinnerUserId(String winnerUserId) {
        this.winnerUserId = winnerUserId;
    }

    public String getChallengerId() {
        return challengerId;
    }

    public void setChallengerId(String challengerId) {
        this.challengerId = challengerId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getChallengerWonCount() {
        return challengerWonCount;
    }

    public void setChallengerWonCount(int challengerWonCount) {
        this.challengerWonCount = challengerWonCount;
    }

    public int getReceiverWonCount() {
        return receiverWonCount;
    }

    public void setReceiverWonCount(int receiverWonCount) {
        this.receiverWonCount = receiverWonCount;
    }

    public ChallengeStatus getStatus() {
        return status;
    }

    public void setStatus(ChallengeStatus status) {
        this.status = status;
    }

    public String getReceiverProfileUri() {
        return receiverProfileUri;
    }

    public void setReceiverProfileUri(String receiverProfileUri) {
        this.receiverProfileUri = receiverProfileUri;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getCurrentTester() {
        return currentTester;
    }

    public void setCurrentTester(int currentTester) {
        this.currentTester = currentTester;
    }

    public int getChallengerScore() {
        return challengerScore;
    }

    public void setChallengerScore(int challengerScore) {
        this.challengerScore = challengerScore;
    }

    public int getReceiverScore() {
        return receiverScore;
    }

    public void setReceiverScore(int receiverScore) {
        this.receiverScore = receiverScore;
    }

    public String getChallangeTime() {
        return challangeTime;
    }

    public void setChallangeTime(String challangeTime) {
        this.challangeTime = challangeTime;
    }


    /**
     * Returns true when the argument's challengeId is non-null and matches this one ignoring case,
     * so "AB12" equals "ab12". Otherwise it falls back to Object.equals, which means same instance
     * only. If this id is null but the other's is not, equalsIgnoreCase(null) is false, so the
     * result falls back to identity.
     */
    @Override
    public boolean equals(Object o1) {
        if(!(o1 instanceof ChallengeTO)) return false;
        ChallengeTO challenge = (ChallengeTO)o1;
        if(challenge.getChallengeId() != null && challenge.getChallengeId().equalsIgnoreCase(this.getChallengeId())) return true;
        return super.equals(o1);
    }

    /**
     * Returns 0 for every instance. This stays consistent with the case-insensitive equals, since
     * equal objects share a hash, but every instance lands in the same bucket of a HashMap or
     * HashSet and each lookup is resolved by equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public boolean isReceiverOnGradeStack() {
        return isReceiverOnGradeStack;
    }

    public void setReceiverOnGradeStack(boolean receiverOnGradeStack) {
        isReceiverOnGradeStack = receiverOnGradeStack;
    }

    public String getChallengerUserName() {
        return challengerUserName;
    }

    public void setChallengerUserName(String challengerUserName) {
        this.challengerUserName = challengerUserName;
    }

    public String getReceiverUserName() {
        return receiverUserName;
    }

    public void setReceiverUserName(String receiverUserName) {
        this.receiverUserName = receiverUserName;
    }

    public boolean isSubmitResult() {
        return submitResult;
    }

    public void setSubmitResult(boolean submitResult) {
        this.submitResult = submitResult;
    }
}
