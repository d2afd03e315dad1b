/*
 * Holds one wallet entry as five public String fields (id, date, description, amount and status)
 * with plain getters and setters. Any totals across entries have to be computed by callers after
 * parsing the amount text.
 */
package lannetro.in.app.model;

public class WalletModel {

    public String walletId;
    public String walletDate;
    public String walletdescription;
    /**
     * The amount is stored as text, so summing entries needs parsing, and a null value from an
     * unset entry must be handled before that.
     */
    public String walletBrownies;
    public String walletStatus;

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public String getWalletDate() {
        return walletDate;
    }

    public void setWalletDate(String walletDate) {
        this.walletDate = walletDate;
    }

    public String getWalletdescription() {
        return walletdescription;
    }

    public void setWalletdescription(String walletdescription) {
        this.walletdescription = walletdescription;
    }

    public String getWalletBrownies() {
        return walletBrownies;
    }

    public void setWalletBrownies(String walletBrownies) {
        this.walletBrownies = walletBrownies;
    }

    public String getWalletStatus() {
        return walletStatus;
    }

    public void setWalletStatus(String walletStatus) {
        this.walletStatus = walletStatus;
    }
}
