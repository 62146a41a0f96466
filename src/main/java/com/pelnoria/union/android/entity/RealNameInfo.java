/*
 * Holds a user's real-name data and chooses which single value stands for it, based on
 * realNameType. Plain accessors set and read every field, and getRealNameTypeValue is the one
 * method with logic.
 */
package com.pelnoria.union.android.entity;

@SuppressWarnings("unused")
public class RealNameInfo {
    //1 代表生日 2 代表年龄，其他代表身份证号码
    private int realNameType;
    private String fullName;
    private String IdCard;
    private String birthday;
    /**
     * An int, so it reads as 0 when never set.
     */
    private int ageRange;

    public int getAgeRange() {
        return ageRange;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getFullName() {
        return fullName;
    }

    public String getIdCard() {
        return IdCard;
    }

    public int getRealNameType() {
        return realNameType;
    }

    /**
     * Example: with type 1 it returns birthday. With type 2 and ageRange 18 it returns "18". The
     * default type 0, like any other value, falls through to the ID card field, which is null if
     * never set.
     */
    public String getRealNameTypeValue() {
        if (1 == realNameType) {
            return getBirthday();
        } else if (2 == realNameType) {
            return getAgeRange() + "";
        } else {
            return getIdCard();
        }
    }

    public void setAgeRange(int ageRange) {
        this.ageRange = ageRange;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdCard(String idCard) {
        IdCard = idCard;
    }

    public void setRealNameType(int realNameType) {
        this.realNameType = realNameType;
    }

    @Override
    public String toString() {
        return "RealNameInfo{" +
                ", realNameType=" + realNameType +
                ", fullName='" + fullName + '\'' +
                ", IdCard='" + IdCard + '\'' +
                ", birthday='" + birthday + '\'' +
                ", ageRange=" + ageRange +
                '}';
    }
}
