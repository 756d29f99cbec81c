/*
 * Process-wide static holder for config data; it is null until some code assigns it.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.bean.ConfigBean;

public final class ConfigStore {

    public static ConfigBean.ConfigData configData = null;

}
