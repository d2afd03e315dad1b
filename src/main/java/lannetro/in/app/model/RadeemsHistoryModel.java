/*
 * Holds one past redemption as six public String fields with plain getters and setters: voucher
 * id, brand name, expiry date, redemption date, code and description. The class runs no logic, so
 * formatting or ordering by date is done by whoever reads these values.
 */
package lannetro.in.app.model;

public class RadeemsHistoryModel {
public String hisVoucherId;
    public String hisVoucherBrandName;
    /**
     * Both dates are stored as strings, so sorting them as text follows characters, not calendar
     * order, unless the format puts the year first.
     */
    public String hisVoucherExpdate;
    public String hisVoucherRedeemdOndate;
    public String hisvoucherCode;
    public String hisDescription;

    public String getHisVoucherId() {
        return hisVoucherId;
    }

    public void setHisVoucherId(String hisVoucherId) {
        this.hisVoucherId = hisVoucherId;
    }

    public String getHisVoucherExpdate() {
        return hisVoucherExpdate;
    }

    public void setHisVoucherExpdate(String hisVoucherExpdate) {
        this.hisVoucherExpdate = hisVoucherExpdate;
    }

    public String getHisVoucherRedeemdOndate() {
        return hisVoucherRedeemdOndate;
    }

    public void setHisVoucherRedeemdOndate(String hisVoucherRedeemdOndate) {
        this.hisVoucherRedeemdOndate = hisVoucherRedeemdOndate;
    }


    /**
     * The accessors are not in the same order as the fields, which has no effect on behaviour.
     */
    public String getHisVoucherBrandName() {
        return hisVoucherBrandName;
    }

    public void setHisVoucherBrandName(String hisVoucherBrandName) {
        this.hisVoucherBrandName = hisVoucherBrandName;
    }

    public String getHisvoucherCode() {
        return hisvoucherCode;
    }

    public void setHisvoucherCode(String hisvoucherCode) {
        this.hisvoucherCode = hisvoucherCode;
    }

    public String getHisDescription() {
        return hisDescription;
    }

    public void setHisDescription(String hisDescription) {
        this.hisDescription = hisDescription;
    }
}
