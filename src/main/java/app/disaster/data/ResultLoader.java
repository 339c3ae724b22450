/*
 * Pulls retcode, title and contents out of an XML response body so they can be read later through
 * the getters.
 */
package app.disaster.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.XmlParser;
import app.http.ResponseHolder;

public class ResultLoader extends ResponseHolder {
    public final String retcodeKey = "retcode";
    public final String titleKey = "title";
    public final String contentsKey = "contents";
    public String retcode;
    public String title;
    public String contents;

    @Override
    public void onComplete() {
        // Without a body, all three fields keep their earlier values.
        if (this.body != null) {
            XmlParser xmlParser = new XmlParser();
            List parse = new ArrayList(xmlParser.parse(this.body));
            int size = parse.size();
            // Each row overwrites all three fields, so the last row wins even for keys it lacks:
            // with two rows where only the first has a title, title ends up null.
            for (int i = 0; i < size; i++) {
                Map map = (Map) parse.get(i);
                this.retcode = (String) map.get(this.retcodeKey);
                this.title = (String) map.get(this.titleKey);
                this.contents = (String) map.get(this.contentsKey);
            }
        }
    }

    public String getContents() {
        return this.contents;
    }

    public String getRetcode() {
        return this.retcode;
    }

    public String getTitle() {
        return this.title;
    }
}
