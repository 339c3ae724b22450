/*
 * Converts parsed XML rows into MapPOI markers, with a field mapping that depends on the category
 * given at construction. "build" rows use the facility name, address, type and two id columns, and
 * "cctv" rows use the camera name, position and a sequence number. Results build up in pois, which
 * is read through getPois.
 */
package app.disaster.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.XmlParser;
import app.http.ResponseHolder;

import kr.go.syvatia.disasteralert_eng.entry.dataSet.MapPOI;

public class PoiLoader extends ResponseHolder {
    public String category = "";
    /**
     * onComplete never clears this list, so a second call appends to the markers from the first.
     */
    public ArrayList pois = new ArrayList();

    public PoiLoader(String category) {
        this.category = category;
    }

    @Override
    public void onComplete() {
        int i;
        XmlParser xmlParser = new XmlParser();
        List parse = new ArrayList(xmlParser.parse(this.body));
        // Any category other than these two adds nothing.
        if (this.category.equals("build")) {
            for (i = 0; i < parse.size(); i++) {
                MapPOI poi = new MapPOI();
                Map map = (Map) parse.get(i);
                poi.title = (String) map.get("SISUL_NM");
                poi.snippet = (String) map.get("SISUL_RDDR");
                // Coordinates are parsed with Double.valueOf, so a missing or non-numeric value
                // throws, which ends the loop and leaves later rows out.
                poi.lat = Double.valueOf((String) map.get("WGS84_Y"));
                poi.lon = Double.valueOf((String) map.get("WGS84_X"));
                poi.typeId = (String) map.get("TYPEID");
                poi.id01 = (String) map.get("ID01");
                poi.id02 = (String) map.get("ID02");
                this.pois.add(poi);
            }
        } else if (this.category.equals("cctv")) {
            for (i = 0; i < parse.size(); i++) {
                MapPOI poi = new MapPOI();
                Map map = (Map) parse.get(i);
                poi.title = (String) map.get("CCTV_NM");
                poi.snippet = (String) map.get("BOOM_POSIT");
                poi.lat = Double.valueOf((String) map.get("WGS84_Y"));
                poi.lon = Double.valueOf((String) map.get("WGS84_X"));
                poi.seq = (String) map.get("SEQ_NO");
                this.pois.add(poi);
            }
        }
    }

    public ArrayList getPois() {
        return this.pois;
    }
}
