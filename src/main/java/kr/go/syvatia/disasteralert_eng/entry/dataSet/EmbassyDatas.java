/*
 * Root <datas> element of the embassy list. Because inline=true, each Embassy element sits
 * directly under <datas>, with no wrapping list element.
 */
package kr.go.syvatia.disasteralert_eng.entry.dataSet;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "datas")
public class EmbassyDatas {

    @ElementList(inline=true)
    private List<Embassy> embassies;

    public List<Embassy> getEmbassies() {
        return embassies;
    }
}
