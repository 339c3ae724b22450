/*
 * Turns an XML response body into one EmbassyDetail by reading it into EmbassyDetailDatas with the
 * Simple XML Persister and taking its detail.
 */
package app.disaster.data;

import android.util.Log;

import kr.go.syvatia.disasteralert_eng.entry.dataSet.EmbassyDetail;
import kr.go.syvatia.disasteralert_eng.entry.dataSet.EmbassyDetailDatas;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import app.http.ResponseHolder;

public class EmbassyDetailLoader extends ResponseHolder {
    public EmbassyDetail embassyDetail;

    @Override
    public void onComplete() {
        // With no body the field keeps its previous value, which is null until a read succeeds.
        if (this.body != null) {
            Serializer persister = new Persister();
            // A failed read is only logged, and embassyDetail stays unchanged.
            try {
                this.embassyDetail = persister.read(EmbassyDetailDatas.class, this.body).getEmbassyDetail();
            } catch (NullPointerException e) {
                Log.e("Exception", "" + e);
            } catch (SecurityException e) {
                Log.e("Exception", "" + e);
            } catch (Exception e) {
                Log.e("Exception", "" + e);
            }
        }
    }

    public EmbassyDetail getEmbassyDetail() {
        return this.embassyDetail;
    }
}
