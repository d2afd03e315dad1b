/*
 * Holds one campaign entry as ten public String fields, each with a getter and a setter that read
 * or write the field directly, with no checks or conversion. Because the fields are public,
 * callers can skip the accessors, and both paths use the same storage. Values whose names suggest
 * points, a status or an expiry date stay as raw strings, so any parsing, comparing or date
 * handling is up to the caller.
 */
package lannetro.in.app.model;

public class CollectBrowniesModel {
    /**
     * Every field starts as null, so a getter returns null for any value that was never set.
     */
    public String collectBrowniesId;
    public String collectBrowniesImage;
    public String collectBrowniesTitel;
    /**
     * The getter and setter below use this exact spelling, so renaming the field means changing
     * all three together.
     */
    public String collectBrowinescambainCode;
    public String collectBrowniesPoints;
    public String collectBrowniesStatus;
    public String collectBrowniesCampaignExpdate;
    /**
     * This field alone starts with a capital letter, which is why its setter below can assign it
     * without this.
     */
    public String QuestionCompletion;
    public String collectBrowniesDescription;
    public String collectBrowniesCampainLink;

    public String getCollectBrowniesId() {
        return collectBrowniesId;
    }

    public void setCollectBrowniesId(String collectBrowniesId) {
        this.collectBrowniesId = collectBrowniesId;
    }

    public String getCollectBrowniesImage() {
        return collectBrowniesImage;
    }

    public void setCollectBrowniesImage(String collectBrowniesImage) {
        this.collectBrowniesImage = collectBrowniesImage;
    }

    public String getCollectBrowniesTitel() {
        return collectBrowniesTitel;
    }

    public void setCollectBrowniesTitel(String collectBrowniesTitel) {
        this.collectBrowniesTitel = collectBrowniesTitel;
    }

    public String getCollectBrowinescambainCode() {
        return collectBrowinescambainCode;
    }

    public void setCollectBrowinescambainCode(String collectBrowinescambainCode) {
        this.collectBrowinescambainCode = collectBrowinescambainCode;
    }

    public String getCollectBrowniesPoints() {
        return collectBrowniesPoints;
    }

    public void setCollectBrowniesPoints(String collectBrowniesPoints) {
        this.collectBrowniesPoints = collectBrowniesPoints;
    }

    public String getCollectBrowniesStatus() {
        return collectBrowniesStatus;
    }

    public void setCollectBrowniesStatus(String collectBrowniesStatus) {
        this.collectBrowniesStatus = collectBrowniesStatus;
    }

    public String getCollectBrowniesCampaignExpdate() {
        return collectBrowniesCampaignExpdate;
    }

    public void setCollectBrowniesCampaignExpdate(String collectBrowniesCampaignExpdate) {
        this.collectBrowniesCampaignExpdate = collectBrowniesCampaignExpdate;
    }

    public String getQuestionCompletion() {
        return QuestionCompletion;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the bare name
     * on the left resolves to the field.
     */
    public void setQuestionCompletion(String questionCompletion) {
        QuestionCompletion = questionCompletion;
    }


    public String getCollectBrowniesDescription() {
        return collectBrowniesDescription;
    }

    public void setCollectBrowniesDescription(String collectBrowniesDescription) {
        this.collectBrowniesDescription = collectBrowniesDescription;
    }
    public String getCollectBrowniesCampainLink() {
        return collectBrowniesCampainLink;
    }

    public void setCollectBrowniesCampainLink(String collectBrowniesCampainLink) {
        this.collectBrowniesCampainLink = collectBrowniesCampainLink;
    }
}
