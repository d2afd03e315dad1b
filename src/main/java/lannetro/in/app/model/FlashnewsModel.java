/*
 * Holds one flash news item as an id and a description, both Strings with plain accessors.
 */
package lannetro.in.app.model;

public class FlashnewsModel {

/**
 * These fields have package-private access, so code outside this package reaches them only through
 * the accessors.
 */
String flashnewId;
    String flashnewsDescription;

    public  String getFlashnewId() {
        return flashnewId;
    }
    public void setFlashnewId(String flashnewId) {
        this.flashnewId = flashnewId;
    }
    public String getFlashnewsDescription() {
        return flashnewsDescription;
    }
    public void setFlashnewsDescription(String flashnewsDescription) {
        this.flashnewsDescription = flashnewsDescription;
    }
}
