/*
 * Reads the retcode column from the parsed XML body and keeps it for getRetcode, with nothing else
 * stored.
 */
package app.disaster.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.XmlParser;
import app.http.ResponseHolder;

public class RetcodeOnlyLoader extends ResponseHolder {
    public final String retcodeKey = "retcode";
    public String retcode;

    @Override
    public void onComplete() {
        if (this.body != null) {
            XmlParser xmlParser = new XmlParser();
            List parse = new ArrayList(xmlParser.parse(this.body));
            int size = parse.size();
            // Only the final row's value survives the loop, and with no body or no rows, retcode
            // keeps whatever it held before.
            for (int i = 0; i < size; i++) {
                this.retcode = (String) ((Map) parse.get(i)).get(this.retcodeKey);
            }
        }
    }

    public String getRetcode() {
        return this.retcode;
    }
}
