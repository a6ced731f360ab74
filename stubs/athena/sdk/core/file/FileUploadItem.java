package athena.sdk.core.file;

import com.transsion.athena.config.data.model.TidConfigBean;

import java.io.File;

/** Stand-in for the Athena SDK's upload of one event file, with the tid's config. */
public class FileUploadItem implements UploadItem {
    private final long tid;
    private final File file;
    private final TidConfigBean config;

    public FileUploadItem(long tid, File file, TidConfigBean config) {
        this.tid = tid;
        this.file = file;
        this.config = config;
    }

    @Override
    public long getTid() {
        return tid;
    }

    public File getFile() {
        return file;
    }

    public TidConfigBean getConfig() {
        return config;
    }
}
