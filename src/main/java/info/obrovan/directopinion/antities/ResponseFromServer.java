/*
 * Mutable result object that gathers every value a server reply might carry in one place: text
 * fields, numeric codes, a list of Produit and a raw JSONObject. Each value has its own getter and
 * setter. Only the fields a given reply sets are meaningful. The others keep Java defaults (null
 * for objects, 0 for ints, false for booleans), except isExecuting, which starts true. Unlike Mode
 * and Produit it is not Serializable, so it cannot go into an Intent extra as a Serializable.
 */
package info.obrovan.directopinion.antities;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResponseFromServer {
    private String token;
    private String responseForgettrue;
    private String responseForgetfalse;
    private String responseinscrit;
    private String responseinscrit1;
    /**
     * Starts false, so a reply that never sets it reads as a negative result.
     */
    private boolean responseBool;
    private String responseMessage;
    private String responseStatus;
    private String responeSecret;
    /**
     * An unset int such as this reads 0, which cannot be told apart from a real zero sent by the
     * server.
     */
    private int responseSession;
    private String responsePhone;
    private String responseTransaction;
    private String responseAmount;
    /**
     * These int codes also default to 0, so a check such as getResponseLogout() == 0 is true both
     * when the server sent 0 and when nothing was set.
     */
    private int responseOrder;
    private int responseUpdatePassword;
    private int responseLogout;
    /**
     * nbCategorie is not tied to the size of categoryAllowedForUser by any code here, so the two
     * can disagree.
     */
    private int nbCategorie;
    private int idCategorie;
    /**
     * Initialised true, so a fresh object reports work in progress until setIsExecuting(false) is
     * called.
     */
    private boolean isExecuting = true;
    /**
     * Null until setCategoryAllowedForUser runs, so callers must check before iterating.
     */
    private ArrayList<Produit> categoryAllowedForUser;
    private String responseNumeroPret;
    private String responseDeadLine;
    /**
     * Holds the parsed JSON object itself rather than copying its values into typed fields.
     */
    private JSONObject invoiceJsonObject;

    /**
     * The four ...ForTT strings are set and read independently; nothing in this class keeps them
     * consistent with one another.
     */
    private String responseNumTelForTT;
    private String responseMontantForTT;
    private String responseNumTelNotificationForTT;
    private String responseCodeForTT;


    /**
     * Kept as a string, so any numeric handling of the duration falls to the caller.
     */
    private String duration;
    private boolean hasNext = false;
    private String notification;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getResponseForgettrue() {
        return responseForgettrue;
    }

    public void setResponseForgettrue(String responseForgettrue) {
        this.responseForgettrue = responseForgettrue;
    }

    public String getResponseForgetfalse() {
        return responseForgetfalse;
    }

    public void setResponseForgetfalse(String responseForgetfalse) {
        this.responseForgetfalse = responseForgetfalse;
    }

    public String getResponseinscrit() {
        return responseinscrit;
    }

    public void setResponseinscrit(String responseinscrit) {
        this.responseinscrit = responseinscrit;
    }

    public String getResponseinscrit1() {
        return responseinscrit1;
    }

    public void setResponseinscrit1(String responseinscrit1) {
        this.responseinscrit1 = responseinscrit1;
    }

    public boolean isResponseBool() {
        return responseBool;
    }

    public void setResponseBool(boolean responseBool) {
        this.responseBool = responseBool;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getResponeSecret() {
        return responeSecret;
    }

    public void setResponeSecret(String responeSecret) {
        this.responeSecret = responeSecret;
    }

    public int getResponseSession() {
        return responseSession;
    }

    public void setResponseSession(int responseSession) {
        this.responseSession = responseSession;
    }

    public String getResponsePhone() {
        return responsePhone;
    }

    public void setResponsePhone(String responsePhone) {
        this.responsePhone = responsePhone;
    }

    public String getResponseTransaction() {
        return responseTransaction;
    }

    public void setResponseTransaction(String responseTransaction) {
        this.responseTransaction = responseTransaction;
    }

    public String getResponseAmount() {
        return responseAmount;
    }

    public void setResponseAmount(String responseAmount) {
        this.responseAmount = responseAmount;
    }

    public int getResponseOrder() {
        return responseOrder;
    }

    public void setResponseOrder(int responseOrder) {
        this.responseOrder = responseOrder;
    }

    public int getResponseUpdatePassword() {
        return responseUpdatePassword;
    }

    public void setResponseUpdatePassword(int responseUpdatePassword) {
        this.responseUpdatePassword = responseUpdatePassword;
    }

    public int getNbCategorie() {
        return nbCategorie;
    }

    public void setNbCategorie(int nbCategorie) {
        this.nbCategorie = nbCategorie;
    }

    public int getIdCategorie() {
        return idCategorie;
    }

    public void setIdCategorie(int idCategorie) {
        this.idCategorie = idCategorie;
    }

    public String getResponseNumeroPret() {
        return responseNumeroPret;
    }

    public void setResponseNumeroPret(String responseNumeroPret) {
        this.responseNumeroPret = responseNumeroPret;
    }

    public String getResponseDeadLine() {
        return responseDeadLine;
    }

    public void setResponseDeadLine(String responseDeadLine) {
        this.responseDeadLine = responseDeadLine;
    }

    public ArrayList<Produit> getCategoryAllowedForUser() {
        // Returns the stored list itself, not a copy, so changes a caller makes are seen by
        // everyone else holding this object.
        return categoryAllowedForUser;
    }

    public void setCategoryAllowedForUser(ArrayList<Produit> categoryAllowedForUser) {
        // Stores the caller's list reference, so later edits to that list show through
        // getCategoryAllowedForUser.
        this.categoryAllowedForUser = categoryAllowedForUser;
    }

    public int getResponseLogout() {
        return responseLogout;
    }

    public void setResponseLogout(int responseLogout) {
        this.responseLogout = responseLogout;
    }

    public boolean isExecuting() {
        return isExecuting;
    }

    public void setIsExecuting(boolean isExecuting) {
        this.isExecuting = isExecuting;
    }

    public JSONObject getInvoiceJsonObject() {
        // Returns the same JSONObject instance that was stored, so changing it changes the state
        // held here.
        return invoiceJsonObject;
    }

    public void setInvoiceJsonObject(JSONObject invoiceJsonObject) {
        // Keeps the caller's reference; a null argument clears the stored object.
        this.invoiceJsonObject = invoiceJsonObject;
    }

    public String getResponseNumTelForTT() {
        return responseNumTelForTT;
    }

    public void setResponseNumTelForTT(String responseNumTelForTT) {
        this.responseNumTelForTT = responseNumTelForTT;
    }

    public String getResponseMontantForTT() {
        return responseMontantForTT;
    }

    public void setResponseMontantForTT(String responseMontantForTT) {
        this.responseMontantForTT = responseMontantForTT;
    }

    public String getResponseNumTelNotificationForTT() {
        return responseNumTelNotificationForTT;
    }

    public void setResponseNumTelNotificationForTT(String responseNumTelNotificationForTT) {
        this.responseNumTelNotificationForTT = responseNumTelNotificationForTT;
    }

    public String getResponseCodeForTT() {
        return responseCodeForTT;
    }

    public void setResponseCodeForTT(String responseCodeForTT) {
        this.responseCodeForTT = responseCodeForTT;
    }

    /**
     * Declared among the accessors rather than with the other fields; like them, it is null until
     * set.
     */
    private String referenceHexa;

    public String getReferenceHexa() {
        return referenceHexa;
    }

    public void setReferenceHexa(String referenceHexa) {
        this.referenceHexa = referenceHexa;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Another late-declared string that stays null until its setter runs.
     */
    private String hexaClientName;

    public String getHexaClientName() {
        return hexaClientName;
    }

    public void setHexaClientName(String hexaClientName) {
        this.hexaClientName = hexaClientName;
    }

    /**
     * Five more string fields declared late in the class; all start null and are written only
     * through their setters.
     */
    private String responseNumFactre;
    private String responseCodeClient;
    private String responseClientName;
    private String responseReference;
    private String responseService;

    public String getResponseNumFactre() {
        return responseNumFactre;
    }

    public void setResponseNumFactre(String responseNumFactre) {
        this.responseNumFactre = responseNumFactre;
    }

    public String getResponseCodeClient() {
        return responseCodeClient;
    }

    public void setResponseCodeClient(String responseCodeClient) {
        this.responseCodeClient = responseCodeClient;
    }

    public String getResponseClientName() {
        return responseClientName;
    }

    public void setResponseClientName(String responseClientName) {
        this.responseClientName = responseClientName;
    }

    public String getResponseReference() {
        return responseReference;
    }

    public void setResponseReference(String responseReference) {
        this.responseReference = responseReference;
    }

    public String getResponseService() {
        return responseService;
    }

    public void setResponseService(String responseService) {
        this.responseService = responseService;
    }
}
