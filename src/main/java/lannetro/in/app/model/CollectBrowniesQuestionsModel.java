/*
 * Holds one question record as six public String fields, each with a plain getter and setter and
 * no validation. Question text, answer, chosen answer and campaign type are kept side by side, so
 * any comparison of the chosen answer with the stored one happens outside this class.
 */
package lannetro.in.app.model;

public class CollectBrowniesQuestionsModel {

    public String questId;
    public String questions;
    public String answers;
    public String campaigntype;
    public String choiceAnswer;
    /**
     * Despite the name, this holds a String and not a decoded image, so any conversion to a bitmap
     * is left to callers.
     */
    public String imagebitmap;

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }
    public String getCampaigntype() {
        return campaigntype;
    }

    public void setCampaigntype(String campaigntype) {
        this.campaigntype = campaigntype;
    }
    public String getChoiceAnswer() {
        return choiceAnswer;
    }

    public void setChoiceAnswer(String choiceAnswer) {
        this.choiceAnswer = choiceAnswer;
    }
    public String getImagebitmap() {
        return imagebitmap;
    }

    public void setImagebitmap(String imagebitmap) {
        this.imagebitmap = imagebitmap;
    }
}
