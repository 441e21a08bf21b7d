package com.amazon.weblab.mobile.metrics;

/**
 * Interface for WeblabClient metric objects.
 */
public interface IMobileWeblabMetric {

    /**
     * Get an object representing the metric captured
     *
     * @return object representing the metric given type of log call.
     */
    Object getMetric();

    /**
     * Log a metric with value of 1
     *
     * @param name name of the metric.
     */
    void increment$505d11e1(String name);

    /**
     * Log an integer metric
     *
     * @param name  name of the metric
     * @param value value of the metric
     */
    void log(String name, int value);

    /**
     * Log an timer metric
     * @param timerName name of the metric
     * @param value time value of the metric
     */
    void logTime(String timerName, double value);

    /**
     * Log an error metric
     *
     * @param name   name of the metric
     * @param errorMessage error message of the error metric.
     * @param errorCount number of the errors for the metric.
     */
    void logError(String name, String errorMessage, int errorCount);


}
