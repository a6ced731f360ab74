package athena.sdk.core.config;

import com.transsion.athena.config.data.model.TidConfigBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the Athena SDK's config manager: one config per tid, made on first use. */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final Map<Long, TidConfigBean> tidConfigs = new ConcurrentHashMap<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public TidConfigBean getTidConfig(long tid) {
        return tidConfigs.computeIfAbsent(tid, key -> new TidConfigBean(key, null));
    }
}
