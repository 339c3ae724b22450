package app.holder;

/**
 * Class for provide downloader
 * Currently provide default downloader
 */
public abstract class DownloaderHolder {

    public static final Downloader DEFAULT = new NoOpDownloader(null);
    public static volatile Downloader current = DownloaderHolder.DEFAULT;

    /**
     * return current downloader or default downloader
     * @return current downloader
     */
    public static Downloader getCurrent() {
        return current;
    }
}
