package com.amazon.tv.settings.v2.settinghandler;

/**
 * Enum describing different sources for requesting update of
 * the setting
 */
public enum UpdateMode {

    /** A GUI based request. **/
    GUI,

    /** A VUI based request. **/
    VUI,

    /** A request from the EasyUpgrade service. **/
    EASYUPGRADE,

    /** A Service based request. **/
    SERVICE,

    /** A Profile Switch Based Request **/
    PROFILE_SWITCH,

}
