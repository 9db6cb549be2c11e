/*
 * Holds one question of a two-player challenge together with both players' answers, whether each
 * was right, the time each took and each player's running score after this question. The class is
 * Serializable, and every field is reached through a plain getter and setter with no checks
 * between fields. Answers are stored as indices into the options list, and -1 marks a side that
 * has not answered yet. The nested enum turns a stored integer code back into a question kind.
 */
package com.zenrono.android.starterkit.to;

import java.io.Serializable;
import java.util.List;

public class ChallengeQuestionTO implements Serializable {
    /**
     * Each constant carries an integer code that getValue matches against. The codes are 0, 1 and
     * 2 in declaration order, so here they equal the ordinals.
     */
    public enum CHALLENGE_QUESTION_TYPE  {
        MCQ(0),SUBJECTIVE(1),SCQ(2);

        private int code;

        private CHALLENGE_QUESTION_TYPE(){}

        private CHALLENGE_QUESTION_TYPE(int code){
            this.code = code;
        }

        /**
         * Scans every constant in turn. A code with no match, such as 5 or -1, returns MCQ rather
         * than null, so callers never get null but also cannot tell an unknown code from a real
         * MCQ.
         */
        public static CHALLENGE_QUESTION_TYPE getValue(int code){
            for(CHALLENGE_QUESTION_TYPE type: CHALLENGE_QUESTION_TYPE.values()){
                if(type.getCode() == code) return type;
            }
            return CHALLENGE_QUESTION_TYPE.MCQ;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Fixed at 1. Changing it makes copies serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String questionId;
    private String questionTitle;
    private String questionText;
    private List<String> options;
    /**
     * The constructor sets no default, so this is null until setQuestionType is called; an int
     * code must first be converted with getValue.
     */
    private CHALLENGE_QUESTION_TYPE questionType;
    private String subject;
    private String explaination;
    private String wrongAttempt;
    private boolean receiverAnsweredCorrectly;
    private String timeTakenByReceiver;
    private String timeTakenByChallenger;
    private boolean challengerAnsweredCorrectly;
    /**
     * Valid picks run from 0 to options.size()-1.
     */
    private int challengerAnswer = -1; //index of the option
    private int receiverAnswer = -1; //index of the option
    /**
     * Defaults to 0, which is also a valid index, so an unset correct answer cannot be told apart
     * from option 0.
     */
    private int correctAnswer; //index of the option
    private int challengeId;
    /**
     * Both running scores start at 0 and are only stored here; nothing recomputes them from the
     * correctness flags.
     */
    private int challengerScoreUptoQuestion;
    private int receiverScoreUptoQuestion;

    /**
     * Starts questionId as the string "0" instead of null. All other reference fields stay null
     * until set.
     */
    public ChallengeQuestionTO() {
        this.questionId = "0";
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public List<String> getOptions() {
        return options;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getOptions.
     */
    public void setOptions(List<String> options) {
        this.options = options;
    }

    public CHALLENGE_QUESTION_TYPE getQuestionType() {
        return questionType;
    }

    public void setQuestionType(CHALLENGE_QUESTION_TYPE questionType) {
        this.questionType = questionType;
    }

    public String getExplaination() {
        return explaination;
    }

    public void setExplaination(String explaination) {
        this.explaination = explaination;
    }

    public String getWrongAttempt() {
        return wrongAttempt;
    }

    public void setWrongAttempt(String wrongAttempt) {
        this.wrongAttempt = wrongAttempt;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isReceiverAnsweredCorrectly() {
        return receiverAnsweredCorrectly;
    }

    public void setReceiverAnsweredCorrectly(boolean receiverAnsweredCorrectly) {
        this.receiverAnsweredCorrectly = receiverAnsweredCorrectly;
    }

    public String getTimeTakenByReceiver() {
        return timeTakenByReceiver;
    }

    public void setTimeTakenByReceiver(String timeTakenByReceiver) {
        this.timeTakenByReceiver = timeTakenByReceiver;
    }

    public String getTimeTakenByChallenger() {
        return timeTakenByChallenger;
    }

    public void setTimeTakenByChallenger(String timeTakenByChallenger) {
        this.timeTakenByChallenger = timeTakenByChallenger;
    }

    public boolean isChallengerAnsweredCorrectly() {
        return challengerAnsweredCorrectly;
    }

    public void setChallengerAnsweredCorrectly(boolean challengerAnsweredCorrectly) {
        this.challengerAnsweredCorrectly = challengerAnsweredCorrectly;
    }

    public int getReceiverAnswer() {
        return receiverAnswer;
    }

    public void setReceiverAnswer(int receiverAnswer) {
        this.receiverAnswer = receiverAnswer;
    }

    public int getChallengerAnswer() {
        return challengerAnswer;
    }

    public void setChallengerAnswer(int challengerAnswer) {
        this.challengerAnswer = challengerAnswer;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(int correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(int challengeId) {
        this.challengeId = challengeId;
    }

    public int getChallengerScoreUptoQuestion() {
        return challengerScoreUptoQuestion;
    }

    public void setChallengerScoreUptoQuestion(int challengerScoreUptoQuestion) {
        this.challengerScoreUptoQuestion = challengerScoreUptoQuestion;
    }

    public int getReceiverScoreUptoQuestion() {
        return receiverScoreUptoQuestion;
    }

    public void setReceiverScoreUptoQuestion(int receiverScoreUptoQuestion) {
        this.receiverScoreUptoQuestion = receiverScoreUptoQuestion;
    }
}
