/*
 * Plain data holder for one location row: an id, an interest flag, and name, sido, gugun and dong
 * in four sets (base, CHN1, CHN2, JP). Each setter stores its argument as given and each getter
 * returns the field, with no checks. LocationDatabase fills these fields from query cursors and
 * reads them back when it inserts or updates, writing only the set that matches the app language.
 */
package app.location;

public class LocationInfo
{
    /**
     * Key matched against LOCATION_ID in every lookup, update and delete; an object built by
     * getLocationMap has only this field set.
     */
    public String id;
    public String name;
    public String sido;
    public String gugun;
    public String dong;
    /**
     * Stored as 1 or 0 in the INTEREST column and read back as true only for 1.
     */
    public boolean interest;
    /**
     * This set is written to the database only when the app language is TW.
     */
    public String nameChn1;
    public String sidoChn1;
    public String gugunChn1;
    public String dongChn1;
    /**
     * This set is written to the database only when the app language is CN.
     */
    public String nameChn2;
    public String sidoChn2;
    public String gugunChn2;
    public String dongChn2;
    /**
     * This set is written to the database only when the app language is JP.
     */
    public String nameJp;
    public String sidoJp;
    public String gugunJp;
    public String dongJp;

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNameChn1(String name)
    {
        this.nameChn1 = name;
    }

    public void setNameChn2(String name)
    {
        this.nameChn2 = name;
    }

    public void setNameJp(String name)
    {
        this.nameJp = name;
    }

    public void setSido(String sido)
    {
        this.sido = sido;
    }

    public void setSidoChn1(String sido)
    {
        this.sidoChn1 = sido;
    }

    public void setSidoChn2(String sido)
    {
        this.sidoChn2 = sido;
    }

    public void setSidoJp(String sido)
    {
        this.sidoJp = sido;
    }

    public void setDong(String dong)
    {
        this.dong = dong;
    }

    public void setDongChn1(String dong)
    {
        this.dongChn1 = dong;
    }

    public void setDongChn2(String dong)
    {
        this.dongChn2 = dong;
    }

    public void setDongJp(String dong)
    {
        this.dongJp = dong;
    }

    public void setGugun(String gugun)
    {
        this.gugun = gugun;
    }

    public void setGugunChn1(String gugun)
    {
        this.gugunChn1 = gugun;
    }

    public void setGugunChn2(String gugun)
    {
        this.gugunChn2 = gugun;
    }

    public void setGugunJp(String gugun)
    {
        this.gugunJp = gugun;
    }

    /**
     * The flag reaches the database through updateInterest, updateInterests or a new-row insert,
     * never through updateLocation.
     */
    public void setInterest(boolean interest)
    {
        this.interest = interest;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getNameChn1()
    {
        return nameChn1;
    }

    public String getNameChn2()
    {
        return nameChn2;
    }

    public String getNameJp()
    {
        return nameJp;
    }

    public String getSido()
    {
        return sido;
    }

    public String getSidoChn1()
    {
        return sidoChn1;
    }

    public String getSidoChn2()
    {
        return sidoChn2;
    }

    public String getSidoJp()
    {
        return sidoJp;
    }

    public String getDong()
    {
        return dong;
    }

    public String getDongChn1()
    {
        return dongChn1;
    }

    public String getDongChn2()
    {
        return dongChn2;
    }

    public String getDongJp()
    {
        return dongJp;
    }

    public String getGugun()
    {
        return gugun;
    }

    public String getGugunChn1()
    {
        return gugunChn1;
    }

    public String getGugunChn2()
    {
        return gugunChn2;
    }

    public String getGugunJp()
    {
        return gugunJp;
    }

    public boolean isInterest()
    {
        return interest;
    }
}
