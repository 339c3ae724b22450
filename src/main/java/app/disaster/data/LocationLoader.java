/*
 * Builds LocationInfo entries with id, name, sido and gugun from each parsed XML row, marks every
 * one as an interest location, and exposes them through getLocations.
 */
package app.disaster.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.XmlParser;
import app.http.ResponseHolder;
import app.location.LocationInfo;

public class LocationLoader extends ResponseHolder {
    public final String locationIdKey = "location_id";
    public final String locationNameKey = "location_nm";
    public List locations;
    public final String sidoKey = "sido";
    public final String gugunKey = "gugun";

    @Override
    public void onComplete() {
        XmlParser xmlParser = new XmlParser();
        List parse = new ArrayList(xmlParser.parse(this.body));
        // The list is rebuilt on each call, so repeated completions never mix old and new rows.
        this.locations = new ArrayList();
        int size = parse.size();
        for (int i = 0; i < size; i++) {
            Map map = (Map) parse.get(i);
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setId((String) map.get(this.locationIdKey));
            locationInfo.setName((String) map.get(this.locationNameKey));
            locationInfo.setSido((String) map.get(this.sidoKey));
            locationInfo.setGugun((String) map.get(this.gugunKey));
            // Every entry from this loader is marked, whatever the row holds.
            locationInfo.setInterest(true);
            this.locations.add(locationInfo);
        }
    }

    public List getLocations() {
        return this.locations;
    }
}
