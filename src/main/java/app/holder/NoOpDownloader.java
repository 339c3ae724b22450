package app.holder;

public final class NoOpDownloader implements Downloader {

    public NoOpDownloader(ImageLoadingEngine impl) {
    }
}
