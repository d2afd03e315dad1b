/*
 * Holds one voucher offer as sixteen public String fields, each with a getter and a setter that
 * copy the reference with no checks. Points, stock, balance and dates all arrive as text, so a
 * caller that needs to compare points with a balance or test stock must parse them first. Because
 * the fields are public, code may set them directly, and a value written that way is the one the
 * getter returns.
 */
package lannetro.in.app.model;

public class VoucherModel {

    public String voucherid;
    public String voucherName;
    /**
     * Points are text, so comparing them as strings goes character by character: "100" sorts
     * before "20" because '1' is less than '2'. Parse to a number before comparing.
     */
    public String voucherPoints;
    public String voucherOfferReference;
    /**
     * There are two separate date fields, one for the voucher and one for the redemption deadline,
     * and nothing here keeps them consistent with each other.
     */
    public String voucherexperidate;
    public String voucherRedeemexpdate;
    public String voucherDatails;
    public String voucherImage;
    public String voucherStatus;

    /**
     * Each voucher instance carries its own copy of the balance, so after a redemption every
     * instance that needs it has to be updated on its own.
     */
    public String customerBalance;
    /**
     * Stock is also text: an empty string or a non-numeric value will make a later
     * Integer.parseInt throw NumberFormatException.
     */
    public String voucherStock;

    public String voucherUsed;
    public String voucherSeriousNumber;
    /**
     * The three message slots are separate fields, not a list, so adding a fourth means adding a
     * new field and its accessors.
     */
    public String voucherMessage1;
    public String voucherMessage2;
    public String voucherMessage3;



    public String getVoucherid() {
        return voucherid;
    }

    public void setVoucherid(String voucherid) {
        this.voucherid = voucherid;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getVoucherPoints() {
        return voucherPoints;
    }

    public void setVoucherPoints(String voucherPoints) {
        this.voucherPoints = voucherPoints;
    }

    public String getVoucherOfferReference() {
        return voucherOfferReference;
    }

    public void setVoucherOfferReference(String voucherOfferReference) {
        this.voucherOfferReference = voucherOfferReference;
    }

    public String getVoucherexperidate() {
        return voucherexperidate;
    }

    public void setVoucherexperidate(String voucherexperidate) {
        this.voucherexperidate = voucherexperidate;
    }

    public String getVoucherRedeemexpdate() {
        return voucherRedeemexpdate;
    }

    public void setVoucherRedeemexpdate(String voucherRedeemexpdate) {
        this.voucherRedeemexpdate = voucherRedeemexpdate;
    }

    public String getVoucherDatails() {
        return voucherDatails;
    }

    public void setVoucherDatails(String voucherDatails) {
        this.voucherDatails = voucherDatails;
    }

    public String getVoucherImage() {
        return voucherImage;
    }

    public void setVoucherImage(String voucherImage) {
        this.voucherImage = voucherImage;
    }

    public String getVoucherStatus() {
        return voucherStatus;
    }

    public void setVoucherStatus(String voucherStatus) {
        this.voucherStatus = voucherStatus;
    }

    public String getCustomerBalance() {
        return customerBalance;
    }

    public void setCustomerBalance(String customerBalance) {
        this.customerBalance = customerBalance;
    }
    public String getVoucherStock() {
        return voucherStock;
    }

    public void setVoucherStock(String voucherStock) {
        this.voucherStock = voucherStock;
    }
    public String getVoucherUsed() {
        return voucherUsed;
    }

    public void setVoucherUsed(String voucherUsed) {
        this.voucherUsed = voucherUsed;
    }

    public String getVoucherSeriousNumber() {
        return voucherSeriousNumber;
    }

    public void setVoucherSeriousNumber(String voucherSeriousNumber) {
        this.voucherSeriousNumber = voucherSeriousNumber;
    }

    public String getVoucherMessage1() {
        return voucherMessage1;
    }

    public void setVoucherMessage1(String voucherMessage1) {
        this.voucherMessage1 = voucherMessage1;
    }

    public String getVoucherMessage2() {
        return voucherMessage2;
    }

    public void setVoucherMessage2(String voucherMessage2) {
        this.voucherMessage2 = voucherMessage2;
    }

    public String getVoucherMessage3() {
        return voucherMessage3;
    }

    public void setVoucherMessage3(String voucherMessage3) {
        this.voucherMessage3 = voucherMessage3;
    }
}
