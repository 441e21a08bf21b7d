/*
 * A single wizard step: it reports whether it applies and displays itself.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices;

public interface WizardScreen {
    boolean shouldShowScreen();

    void showScreen();
}
