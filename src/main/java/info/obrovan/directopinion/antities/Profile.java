package info.obrovan.directopinion.antities;

import java.io.Serializable;

/**
 * The member's settings: language code (fr, en, it), payout mode type (0 to 3) and that mode's
 * detail.
 */
public class Profile implements Serializable {

    private String language;
    private String payment_mode;
    private String payment_info;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getPayment_info() {
        return payment_info;
    }

    public void setPayment_info(String payment_info) {
        this.payment_info = payment_info;
    }
}
