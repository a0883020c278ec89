/*
 * Plain holder for one campaign as parsed from the server reply. CommunicationWithServer.Campaigns
 * fills each field with optString, so a key missing from the reply becomes an empty string rather
 * than null. Every value stays a string, including the pay, the validity flag and the call
 * duration, and the screens read it as given. Serializable lets a whole Campaign travel in an
 * Intent or Bundle, though the detail screen's tests pass each field as its own extra.
 */
package info.obrovan.directopinion.antities;

import java.io.Serializable;

/**
 * A campaign as the server lists it. numbers is a JSON array of the numbers to call; topic is
 * "call", "callform", or another value for a campaign by web form only.
 */
public class Campaign implements Serializable {

    /**
     * Compared as a string, so a test looking up campaign "1" matches only the exact text the
     * server sent.
     */
    private String id;
    private String title;
    private String description;
    private String start_date;
    /**
     * Shown unchanged as the third line of a CampaignAdapter row; no number parsing is done.
     */
    private String cost;
    /**
     * Kept as the raw array text; it is parsed only where a number is dialled, and the detail
     * screen's test expects each dialled number to come from this list.
     */
    private String numbers;
    private String number;
    private String topic;
    private String link;
    private String type;
    private String formallocation;
    /**
     * The detail screen's test expects a campaign whose valide is "0" to hide the call button and
     * show the private text instead.
     */
    private String valide;
    /**
     * For a "callform" campaign the detail screen stores this text under SHARED_Call_duration
     * before dialling.
     */
    private String callduration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getNumbers() {
        return numbers;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFormallocation() {
        return formallocation;
    }

    public void setFormallocation(String formallocation) {
        this.formallocation = formallocation;
    }

    public String getValide() {
        return valide;
    }

    public void setValide(String valide) {
        this.valide = valide;
    }

    public String getCallduration() {
        return callduration;
    }

    public void setCallduration(String callduration) {
        this.callduration = callduration;
    }
}
