/*
 * Plain row of the per-operator inspection ledger, not an entity. Counters are ints that start at
 * 0, so a row with no findings needs no setter calls. Track lengths are kept as text. The operator
 * field holds the login name while counting and is switched to the display name afterwards.
 */
package cn.syvatec.leas.entity.ledger;

/**
 * One row of the per-operator inspection ledger for a period.
 */
public class OperatorTj {

    //login name while counting, then the display name
    private String operator;
    //points of existing projects
    private int total;
    /**
     * Free text with no fixed values in this class.
     */
    private String type;
    //points plus inspections without points
    private int inspectCount;
    //special inspection points
    private int special;
    /**
     * Count starting at 0, like the other int counters.
     */
    private int illegal;
    /**
     * Count starting at 0, kept apart from illegal for special inspections.
     */
    private int specialIllegal;
    //track length, text of a double
    private String mileage;
    /**
     * Text like mileage, so totals must be parsed back to double before adding.
     */
    private String specialMileage;
    /**
     * Region code of the row, text like the region codes elsewhere.
     */
    private String regionCode;

    public String getOperator() {
        return operator;
    }

    /**
     * Grouping by login name must be finished before the display name is set here, since the field
     * then no longer matches login names.
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getInspectCount() {
        return inspectCount;
    }

    public void setInspectCount(int inspectCount) {
        this.inspectCount = inspectCount;
    }

    public int getSpecial() {
        return special;
    }

    public void setSpecial(int special) {
        this.special = special;
    }

    public int getIllegal() {
        return illegal;
    }

    public void setIllegal(int illegal) {
        this.illegal = illegal;
    }

    public int getSpecialIllegal() {
        return specialIllegal;
    }

    public void setSpecialIllegal(int specialIllegal) {
        this.specialIllegal = specialIllegal;
    }

    public String getMileage() {
        return mileage;
    }

    /**
     * Takes the double already turned into text, for example 12.5 stored as "12.5".
     */
    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getSpecialMileage() {
        return specialMileage;
    }

    public void setSpecialMileage(String specialMileage) {
        this.specialMileage = specialMileage;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}
