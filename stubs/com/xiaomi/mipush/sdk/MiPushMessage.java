package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the Mi push SDK (not served by any registry here): a push message. The stand-in
 * sends none; the app's receiver only logs it.
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
}
