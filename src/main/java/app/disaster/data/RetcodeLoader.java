/*
 * Extracts the retcode value from an XML response body and exposes it through getRetcode.
 */
package app.disaster.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.XmlParser;
import app.http.ResponseHolder;

public class RetcodeLoader extends ResponseHolder {
    public final String retcodeKey = "retcode";
    public String retcode;

    @Override
    public void onComplete() {
        if (this.body != null) {
            XmlParser xmlParser = new XmlParser();
            List parse = new ArrayList(xmlParser.parse(this.body));
            int size = parse.size();
            // Later rows overwrite earlier ones, so the last row's retcode, which may be null, is
            // kept, and an empty parse leaves it unchanged.
            for (int i = 0; i < size; i++) {
                this.retcode = (String) ((Map) parse.get(i)).get(this.retcodeKey);
            }
        }
    }

    public String getRetcode() {
        return this.retcode;
    }
}
