/*
 * Root <datas> element of an embassy detail response, wrapping a single required <data> element
 * parsed as EmbassyDetail; a response without that element fails to parse.
 */
package kr.go.syvatia.disasteralert_eng.entry.dataSet;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "datas")
public class EmbassyDetailDatas {

    @Element(name = "data")
    private EmbassyDetail embassyDetail;

    public EmbassyDetailDatas() {
    }

    public EmbassyDetail getEmbassyDetail() {
        return embassyDetail;
    }
}
