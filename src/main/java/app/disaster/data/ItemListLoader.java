/*
 * Each call to onComplete replaces items with a new copy of the rows XmlParser returns for the
 * inherited body, read back through getItems.
 */
package app.disaster.data;

import java.util.ArrayList;
import java.util.List;

import app.device.XmlParser;
import app.http.ResponseHolder;

public class ItemListLoader extends ResponseHolder {
    public List items;

    @Override
    public void onComplete() {
        XmlParser xmlParser = new XmlParser();
        this.items = new ArrayList(xmlParser.parse(this.body));
    }

    public List getItems() {
        return this.items;
    }
}
