package com.amazon.tv.view.inputmethod;

/**
 * Told by a {@link WizardForm} to check each field, to submit or cancel the form, and asked for
 * the error texts it shows.
 */
public interface WizardListener {
    String getValidateErrorMessage(WizardField wizardField);

    WizardField getSubmitErrorField();

    String getSubmitErrorMessage();

    boolean validateField(WizardField wizardField);

    boolean submitForm();

    void cancelForm();
}
