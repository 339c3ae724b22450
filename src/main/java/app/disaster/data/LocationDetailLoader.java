/*
 * Maps XML location rows into LocationInfo objects that carry an id plus name, sido, gugun and
 * dong, in the base form and in the chn1, chn2 and jp variants. The body can be given to the
 * constructor and turned into locations by onComplete. A string can instead be passed straight to
 * parseLocations, which also returns the list. Both paths read the same keys and rebuild the
 * locations field from scratch.
 */
package app.disaster.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.XmlParser;
import app.http.ResponseHolder;
import app.location.LocationInfo;

public class LocationDetailLoader extends ResponseHolder {
    /**
     * These are the column names looked up in each parsed row: a row that lacks one passes null to
     * the matching setter, and a non-String value fails the cast with ClassCastException.
     */
    public final String locationIdKey = "location_id";
    public final String locationNameKey = "location_nm";
    public final String sidoKey = "sido";
    public final String gugunKey = "gugun";
    public final String dongKey = "dong";
    public final String locationNameChn1Key = "location_nm_chn1";
    public final String sidoChn1Key = "sido_chn1";
    public final String gugunChn1Key = "gugun_chn1";
    public final String dongChn1Key = "dong_chn1";
    public final String locationNameChn2Key = "location_nm_chn2";
    public final String sidoChn2Key = "sido_chn2";
    public final String gugunChn2Key = "gugun_chn2";
    public final String dongChn2Key = "dong_chn2";
    public final String locationNameJpKey = "location_nm_jp";
    public final String sidoJpKey = "sido_jp";
    public final String gugunJpKey = "gugun_jp";
    public final String dongJpKey = "dong_jp";
    public List locations;

    /**
     * Sets the inherited body so that onComplete can work on it.
     */
    public LocationDetailLoader(String res) {
        this.body = res;
    }

    @Override
    public void onComplete() {
        XmlParser xmlParser = new XmlParser();
        List parse = new ArrayList(xmlParser.parse(this.body));
        // A new list is made each time, so rows from an earlier call are dropped, not merged.
        this.locations = new ArrayList();
        int size = parse.size();
        // One LocationInfo is made per row in parser order, so three rows give three entries at
        // indexes 0 to 2.
        for (int i = 0; i < size; i++) {
            Map map = (Map) parse.get(i);
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setId((String) map.get(this.locationIdKey));
            locationInfo.setName((String) map.get(this.locationNameKey));
            locationInfo.setSido((String) map.get(this.sidoKey));
            locationInfo.setGugun((String) map.get(this.gugunKey));
            locationInfo.setDong((String) map.get(this.dongKey));
            locationInfo.setNameChn1((String) map.get(this.locationNameChn1Key));
            locationInfo.setSidoChn1((String) map.get(this.sidoChn1Key));
            locationInfo.setGugunChn1((String) map.get(this.gugunChn1Key));
            locationInfo.setDongChn1((String) map.get(this.dongChn1Key));
            locationInfo.setNameChn2((String) map.get(this.locationNameChn2Key));
            locationInfo.setSidoChn2((String) map.get(this.sidoChn2Key));
            locationInfo.setGugunChn2((String) map.get(this.gugunChn2Key));
            locationInfo.setDongChn2((String) map.get(this.dongChn2Key));
            locationInfo.setNameJp((String) map.get(this.locationNameJpKey));
            locationInfo.setSidoJp((String) map.get(this.sidoJpKey));
            locationInfo.setGugunJp((String) map.get(this.gugunJpKey));
            locationInfo.setDongJp((String) map.get(this.dongJpKey));
            this.locations.add(locationInfo);
        }
    }

    /**
     * Does the same mapping as onComplete but on the given string instead of body. It also
     * overwrites the locations field, so a caller holding the old list keeps that list while the
     * loader now refers to the new one.
     */
    public List parseLocations(String res) {
        XmlParser xmlParser = new XmlParser();
        List parse = new ArrayList(xmlParser.parse(res));
        this.locations = new ArrayList();
        int size = parse.size();
        for (int i = 0; i < size; i++) {
            Map map = (Map) parse.get(i);
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setId((String) map.get(this.locationIdKey));
            locationInfo.setName((String) map.get(this.locationNameKey));
            locationInfo.setSido((String) map.get(this.sidoKey));
            locationInfo.setGugun((String) map.get(this.gugunKey));
            locationInfo.setDong((String) map.get(this.dongKey));
            locationInfo.setNameChn1((String) map.get(this.locationNameChn1Key));
            locationInfo.setSidoChn1((String) map.get(this.sidoChn1Key));
            locationInfo.setGugunChn1((String) map.get(this.gugunChn1Key));
            locationInfo.setDongChn1((String) map.get(this.dongChn1Key));
            locationInfo.setNameChn2((String) map.get(this.locationNameChn2Key));
            locationInfo.setSidoChn2((String) map.get(this.sidoChn2Key));
            locationInfo.setGugunChn2((String) map.get(this.gugunChn2Key));
            locationInfo.setDongChn2((String) map.get(this.dongChn2Key));
            locationInfo.setNameJp((String) map.get(this.locationNameJpKey));
            locationInfo.setSidoJp((String) map.get(this.sidoJpKey));
            locationInfo.setGugunJp((String) map.get(this.gugunJpKey));
            locationInfo.setDongJp((String) map.get(this.dongJpKey));
            this.locations.add(locationInfo);
        }
        // Returns the same list that is stored in the field, so changes the caller makes show up
        // in the loader.
        return this.locations;
    }
}
