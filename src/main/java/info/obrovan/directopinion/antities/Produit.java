/*
 * Serializable record of strings describing a campaign entry and the mode attached to it. It is
 * filled through setters and read through getters, with no validation or conversion. Because it
 * implements Serializable, it can be passed between screens in an Intent or Bundle.
 */
package info.obrovan.directopinion.antities;

import java.io.Serializable;

public class Produit implements Serializable {

    private String id;

    private String campaign;

    /**
     * Dates, flags and amounts are all kept as raw strings, so callers parse them when they need
     * numbers or dates.
     */
    private String start_date;

    private String valid;

    private String earning;

    /**
     * These three fields repeat Mode's fields flat in this class instead of holding a Mode
     * reference, so the two objects are kept in step by hand.
     */
    private String idmode;

    private String labelmode;

    private String typemode;

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getEarning() {
        return earning;
    }

    public void setEarning(String earning) {
        this.earning = earning;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdmode() {
        return idmode;
    }

    public void setIdmode(String idmode) {
        this.idmode = idmode;
    }

    public String getLabelmode() {
        return labelmode;
    }

    public void setLabelmode(String labelmode) {
        this.labelmode = labelmode;
    }

    public String getTypemode() {
        return typemode;
    }

    public void setTypemode(String typemode) {
        this.typemode = typemode;
    }
}
