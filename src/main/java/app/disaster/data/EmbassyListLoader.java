/*
 * Reads the response body into EmbassyDatas with the Simple XML Persister and keeps its embassy
 * list for getEmbassies.
 */
package app.disaster.data;

import android.util.Log;

import java.util.List;

import kr.go.syvatia.disasteralert_eng.entry.dataSet.EmbassyDatas;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import app.http.ResponseHolder;

public class EmbassyListLoader extends ResponseHolder {
    public List embassies;

    @Override
    public void onComplete() {
        // A missing body, or any exception while reading, leaves embassies as it was (null at
        // first), and errors are only logged.
        if (this.body != null) {
            Serializer persister = new Persister();
            try {
                this.embassies = persister.read(EmbassyDatas.class, this.body).getEmbassies();
            } catch (NullPointerException e) {
                Log.e("Exception", "" + e);
            } catch (SecurityException e) {
                Log.e("Exception", "" + e);
            } catch (Exception e) {
                Log.e("Exception", "" + e);
            }
        }
    }

    public List getEmbassies() {
        return this.embassies;
    }
}
