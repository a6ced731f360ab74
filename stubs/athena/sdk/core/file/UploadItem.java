package athena.sdk.core.file;

/** Stand-in for the Athena SDK's unit of upload: what is sent for which tid. */
public interface UploadItem {
    long getTid();
}
