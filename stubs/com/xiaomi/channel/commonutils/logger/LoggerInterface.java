package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for the Mi push SDK (not served by any registry here): the log sink an app can give it.
 */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
