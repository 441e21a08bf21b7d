/*
 * Mutable set of flags that choose which settings screens and actions appear and which events are
 * broadcast. Every field starts with a default: the show flags are true except showIrLedSettings,
 * the broadcast flags are false, and supportEthernet is true. The fields are boxed Boolean, so a
 * caller can set one to null, and unboxing it afterwards throws NullPointerException.
 */
package com.amazon.tv.settings.v2.tv.models;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class SystemConfig {
    public Boolean showInputSettings = true;
    public Boolean showNetworkSettings = true;
    public Boolean showLiveTvSettings = true;
    private Boolean showDisplayAndSoundsSettings = true;
    public Boolean showEquipmentControlSettings = true;
    public Boolean showControllersSettings = true;
    private Boolean showAlexaSettings = true;
    public Boolean showSleepTimeSettings = true;
    private Boolean showDeveloperOptions = true;
    public Boolean showTimezonePreference = true;
    public Boolean showSleep = true;
    public Boolean showRestart = true;
    /**
     * The only show flag that defaults to off.
     */
    public Boolean showIrLedSettings = false;
    public Boolean broadcastRestart = false;
    public Boolean broadcastFactoryReset = false;
    public Boolean broadcastMetricUnitChange = false;
    private Boolean broadcastLanguageChange = false;
    public Boolean supportEthernet = true;

    /**
     * Prints every flag in declaration order, private ones included; a null field prints as null.
     */
    @Override
    @SuppressFBWarnings(justification = "generated code")
    public String toString() {
        return "SystemConfig(showInputSettings=" + this.showInputSettings + ", showNetworkSettings=" + this.showNetworkSettings + ", showLiveTvSettings=" + this.showLiveTvSettings + ", showDisplayAndSoundsSettings=" + this.showDisplayAndSoundsSettings + ", showEquipmentControlSettings=" + this.showEquipmentControlSettings + ", showControllersSettings=" + this.showControllersSettings + ", showAlexaSettings=" + this.showAlexaSettings + ", showSleepTimeSettings=" + this.showSleepTimeSettings + ", showDeveloperOptions=" + this.showDeveloperOptions + ", showTimezonePreference=" + this.showTimezonePreference + ", showSleep=" + this.showSleep + ", showRestart=" + this.showRestart + ", showIrLedSettings=" + this.showIrLedSettings + ", broadcastRestart=" + this.broadcastRestart + ", broadcastFactoryReset=" + this.broadcastFactoryReset + ", broadcastMetricUnitChange=" + this.broadcastMetricUnitChange + ", broadcastLanguageChange=" + this.broadcastLanguageChange + ", supportEthernet=" + this.supportEthernet + ")";
    }
}
