/*
 * Turns XML location rows into the shared menu tables of MenuData: a list of sido names with their
 * jp counterparts, per-sido lists of gugun names, and lookups from "sido gugun" titles to location
 * ids. Every table is replaced at the start of onComplete, so the result reflects only the latest
 * response.
 */
package app.disaster.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.MenuData;
import app.device.XmlParser;
import app.http.ResponseHolder;

public class SidoMapLoader extends ResponseHolder {
    public List rows;

    @Override
    public void onComplete() {
        XmlParser xmlParser = new XmlParser();
        this.rows = new ArrayList(xmlParser.parse(this.body));
        MenuData.menuItems = new ArrayList();
        MenuData.submenus = new ArrayList();
        MenuData.sections = new ArrayList();
        MenuData.links = new ArrayList();
        MenuData.menuItemsById = new HashMap();
        MenuData.linksById = new HashMap();
        MenuData.menuItemsByTitle = new HashMap();
        MenuData.linksByTitle = new HashMap();
        for (int i = 0; i < this.rows.size(); i++) {
            Map map = (Map) this.rows.get(i);
            // Rows with the all-zero location id are skipped.
            if (!"0000000000".equals(map.get("location_id"))) {
                // The first row of a sido adds it once to menuItems and links, and opens empty
                // gugun lists keyed by its sido and sido_jp names.
                if (!MenuData.menuItems.contains(map.get("sido"))) {
                    MenuData.menuItems.add((String) map.get("sido"));
                    MenuData.links.add((String) map.get("sido_jp"));
                    List sidos = new ArrayList();
                    List links = new ArrayList();
                    MenuData.menuItemsById.put((String) map.get("sido"), sidos);
                    MenuData.linksById.put((String) map.get("sido_jp"), links);
                }
                // A gugun is added only when it is nonempty and not "All": for example, sido "A",
                // gugun "B" and location_id "X" give the menuItemsByTitle entry "A B" mapped to
                // "X".
                if (((String) map.get("gugun")).length() > 0 && !"All".equals(map.get("gugun"))) {
                    ((List) MenuData.menuItemsById.get(map.get("sido"))).add((String) map.get("gugun"));
                    MenuData.menuItemsByTitle.put((String) map.get("sido") + " " + (String) map.get("gugun"), (String) map.get("location_id"));
                    ((List) MenuData.linksById.get(map.get("sido_jp"))).add((String) map.get("gugun_jp"));
                    MenuData.linksByTitle.put((String) map.get("sido_jp") + " " + (String) map.get("gugun_jp"), (String) map.get("location_id"));
                }
            }
        }
    }
}
