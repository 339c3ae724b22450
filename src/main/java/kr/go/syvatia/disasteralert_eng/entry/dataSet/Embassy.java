/*
 * Holds one <data> record of an embassy list, with continent, nation and SN text read by Simple
 * XML. All three elements are required, so a record lacking one fails to parse.
 */
package kr.go.syvatia.disasteralert_eng.entry.dataSet;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class Embassy {

    @Element(name = "CONTINENT")
    private String continent;
    @Element(name = "NATION")
    private String nation;
    @Element(name = "SN")
    private String sn;

    public String getContinent() {
        return continent;
    }

    public String getNation() {
        return nation;
    }

    public String getSn() {
        return sn;
    }
}
