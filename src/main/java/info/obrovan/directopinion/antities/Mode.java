/*
 * Serializable holder for three strings (id, label and type), so an instance can travel in an
 * Intent extra or a Bundle; it has no logic beyond its accessors.
 */
package info.obrovan.directopinion.antities;

import java.io.Serializable;

public class Mode implements Serializable {
    private String idmode ;
    private String labelmode ;
    private String typemode ;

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

    public Mode(String idmode, String labelmode, String typemode) {
        this.idmode = idmode;
        this.labelmode = labelmode;
        this.typemode = typemode;

    }

    /**
     * The no-argument form leaves all three fields null until the setters are called.
     */
    public Mode(){

    }
}
