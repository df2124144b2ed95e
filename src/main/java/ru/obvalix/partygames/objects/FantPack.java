/*
 * A mutable data holder for one task pack: its descriptive text, price and purchase identifiers,
 * rating, flags, access level and player range. AdapterFantPacks reads the title, countFants,
 * rate, isNew and the min and max players to build a row. Most setters return void, but setFree,
 * setCustomInclude, setMinPlayers and setMaxPlayers return this, so only those can be chained.
 */
package ru.obvalix.partygames.objects;

public class FantPack {

    private String title;
    /**
     * Held as a String rather than a number, so no numeric check or arithmetic applies, and the
     * adapter displays it as is.
     */
    private String countFants;
    private String authorName;
    private String description;
    private String price;
    private String purchaseId;
    private String bestFeedback;
    /**
     * AdapterFantPacks passes this value to a RatingBar and also prints it as text.
     */
    private double rate;
    private boolean isNew;
    /**
     * isPurchased, accessRate and isCustomInclude have explicit defaults of false, 0 and false.
     * The other fields rely on Java defaults, which are null, 0.0, false or 0.
     */
    private boolean isPurchased = false;
    private int packId;
    private int accessRate = 0;
    /**
     * No check ties minPlayers to maxPlayers. If min is greater than max, the adapter still prints
     * them as a range, e.g. "5-2".
     */
    private int minPlayers;
    private int maxPlayers;
    private boolean isFree;
    private boolean isCustomInclude = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCountFants() {
        return countFants;
    }

    public void setCountFants(String countFants) {
        this.countFants = countFants;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * The parameter is named aNew because new is a reserved word. It sets the isNew field.
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAccessRate() {
        return accessRate;
    }

    public void setAccessRate(int accessRate) {
        this.accessRate = accessRate;
    }

    public String getBestFeedback() {
        return bestFeedback;
    }

    public void setBestFeedback(String bestFeedback) {
        this.bestFeedback = bestFeedback;
    }

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public boolean isFree() {
        return isFree;
    }

    public FantPack setFree(boolean free) {
        isFree = free;
        return this;
    }

    public boolean isCustomInclude() {
        return isCustomInclude;
    }

    public FantPack setCustomInclude(boolean customInclude) {
        isCustomInclude = customInclude;
        return this;
    }

    public int getMinPlayers() {
        return minPlayers;
    }

    public FantPack setMinPlayers(int minPlayers) {
        this.minPlayers = minPlayers;
        return this;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public FantPack setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
        return this;
    }
}
