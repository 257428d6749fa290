package cn.alletia.nga.common.plugin;

/**
 * A plug-in could not be found or initialised.
 */
public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
