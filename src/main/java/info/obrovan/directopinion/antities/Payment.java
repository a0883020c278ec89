package info.obrovan.directopinion.antities;

import java.io.Serializable;

/**
 * A payment to the member: the date it was asked for, its value, the payout method and the date
 * it was paid.
 */
public class Payment implements Serializable {

    private String id;
    private String start_date;
    private String value;
    private String methode;
    private String pdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMethode() {
        return methode;
    }

    public void setMethode(String methode) {
        this.methode = methode;
    }

    public String getPdate() {
        return pdate;
    }

    public void setPdate(String pdate) {
        this.pdate = pdate;
    }
}
