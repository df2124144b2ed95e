/*
 * A single forfeit task: its text, a type code, the pack it belongs to, an id and a show counter.
 * Every setter returns this so calls can be chained.
 */
package ru.obvalix.partygames.objects;

public class Fant {

    /**
     * The type codes are plain ints, and setTypeFant does not check that a value is one of these
     * three.
     */
    public static final int TYPE_STANDARD   = 0,
                            TYPE_AUTHOR     = 1,
                            TYPE_CUSTOM     = 2;

    private String textFant;
    private int typeFant;
    /**
     * Starts at 0 for both constructors. Only setCountShow changes it.
     */
    private int countShow = 0;
    private int id;
    private int packId;

    /**
     * Leaves the text null and every int at 0 until the setters are called.
     */
    public Fant() {}

    /**
     * Sets only text, type and pack. The id stays 0 until setId is called.
     */
    public Fant(String textFant, int typeFant, int packId) {
        this.textFant = textFant;
        this.typeFant = typeFant;
        this.packId = packId;
    }

    public String getTextFant() {
        return textFant;
    }

    public Fant setTextFant(String textFant) {
        this.textFant = textFant;
        return this;
    }

    public int getTypeFant() {
        return typeFant;
    }

    public Fant setTypeFant(int typeFant) {
        this.typeFant = typeFant;
        return this;
    }

    public int getCountShow() {
        return countShow;
    }

    public Fant setCountShow(int countShow) {
        this.countShow = countShow;
        return this;
    }

    public int getId() {
        return id;
    }

    public Fant setId(int id) {
        this.id = id;
        return this;
    }

    public int getPackId() {
        return packId;
    }

    public Fant setPackId(int packId) {
        this.packId = packId;
        return this;
    }
}
