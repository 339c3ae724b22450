// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which needs Google Play
// services and is not available to this build. Only the members the app calls are here.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Fragment that stands where the map would be drawn. It can be declared in a layout with
 * android:name="com.google.android.gms.maps.SupportMapFragment". Its view is a plain grey panel;
 * its one GoogleMap keeps what the screen puts on it.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    /**
     * As with the real fragment, the callback never runs inside this call: it runs later on the
     * main thread, and not at all if the fragment has been removed by then.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Can be called from any thread, while the real method throws IllegalStateException when
        // it is not called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (map == null) {
                    map = new GoogleMap();
                }
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null) {
            map.release();
        }
    }
}
