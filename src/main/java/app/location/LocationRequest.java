/*
 * Runs one region-picker query against LocationDatabase on a shared background thread and passes
 * the rows back through a LocationLoader. Callers set sido, gugun and the language flag, set the
 * level on the loader, and then call execute, which copies these values before it queues the task.
 * Level 2 needs sido, level 3 needs sido and gugun, and level 1 needs neither.
 */
package app.location;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One query of the local location table for the region picker. sido and gugun are names in the
 * app language; level is the currentLanguage flag of the LocationDatabase selects. execute runs
 * the query for the loader's level off the UI thread and hands the rows to the loader.
 */
public class LocationRequest {
    /**
     * One thread for all requests, so the lists arrive in the order the taps asked for them. It is
     * a daemon, so an idle query thread never keeps the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "LocationRequest");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Activity activity;
    private String sido;
    private String gugun;
    /**
     * Passed unchanged as the language argument of the level 2 and 3 selects. The level 1 select
     * does not use it.
     */
    private int level;

    public LocationRequest(Activity activity) {
        this.activity = activity;
    }

    public void setSido(String sido) {
        this.sido = sido;
    }

    public void setGugun(String gugun) {
        this.gugun = gugun;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The loader's level and this request's values are read now, so changing them for the next
     * tap does not change a query already on its way.
     */
    public void execute(final LocationLoader loader) {
        final int loadLevel = loader.getLevel();
        final String sido = this.sido;
        final String gugun = this.gugun;
        final int level = this.level;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The database is opened and read here on the executor thread, never on the UI
                // thread.
                LocationDatabase database = LocationDatabase.getInstance(activity);
                List<LocationInfo> locations;
                switch (loadLevel) {
                    case 1:
                        locations = database.selectSidoInfoList();
                        break;
                    case 2:
                        locations = database.selectLocationsBySido(sido, level);
                        break;
                    case 3:
                        locations = database.selectLocationsByDong(sido, gugun, level);
                        break;
                    // Any other level, such as the loader's initial 0, produces no result: deliver
                    // is never called and the dialog receives no message.
                    default:
                        return;
                }
                // The loader posts the list with loadLevel as the message's what, so the dialog
                // can tell which of the three lists arrived.
                loader.deliver(loadLevel, locations);
            }
        });
    }
}
