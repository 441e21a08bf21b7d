/*
 * Builds a Minerva MetricEvent from one event's fields at construction time and records it on
 * emit. The constructor picks metadata, falling back to DefaultMetricConfig.INSTANCE, and creates
 * the event from its group and schema ids. It adds predefined device attributes and fixed fields,
 * then each optional field only when present. emit obtains the shared recorder, initializing it
 * through MinervaInitializer when it is missing, and records the prepared event; the Builder
 * collects the values and passes them to the constructor.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import androidx.startup.R$string;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

public final class MinervaMetricEvent2 extends MinervaMetricEvent
{
   /**
    * Never null: a null attributes argument is replaced by the default config.
    */
   public final EventMetadata config;
   public final MetricEvent metricEvent;

   public MinervaMetricEvent2(String eventName, String subEventName, String reasonCode, String url, Long successCount, Double durationSec, Boolean success, String clientId, String
           counterData, EventMetadata attributes) {
     super(eventName, subEventName, reasonCode, url, successCount,
             durationSec, success, clientId, counterData);
     if (attributes == null) {
       this.config = DefaultMetricConfig.INSTANCE;
     } else {
       this.config = attributes;
     }

     // Group and schema ids come from the chosen config, so passing metadata changes the ids the
     // event is created with.
     this.metricEvent = new MetricEvent(this.config.getGroupId(), this.config.getSchemaId());

     //Adding predefined attributes after the event has been created.
     this.metricEvent.addPredefined(Predefined.PLATFORM);//Platform
     this.metricEvent.addPredefined(Predefined.BUILD_TYPE);//Build
     this.metricEvent.addPredefined(Predefined.SOFTWARE_VERSION);//Device Software Version
     this.metricEvent.addPredefined(Predefined.MODEL);//Device Model Number
     this.metricEvent.addPredefined(Predefined.HARDWARE);//Device Hardware Version
     this.metricEvent.addPredefined(Predefined.DEVICE_TYPE);//Device Type
     this.metricEvent.addPredefined(Predefined.TIME_ZONE);//Time Zone
     this.metricEvent.addPredefined(Predefined.MARKETPLACE_ID);//Marketplace ID
     this.metricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);//Country of Residence
     this.metricEvent.addPredefined(Predefined.DEVICE_LANGUAGE);//Device Language

     metricEvent.addString("map_version", "20250923N");//Version of the MAP library
     metricEvent.addString("client_identifier", this.clientIdentifier);
     // Each instance records a single occurrence.
     metricEvent.addLong("occurrence", 1L);

     // Optional fields: null or empty strings and null boxed values are skipped, so an event built
     // with only a name and success=false carries event_name and success="false" but no count,
     // duration, reason or url.
     if (!BinaryEncoder.isNullOrEmpty(eventName)) {
       this.metricEvent.addString("event_name", eventName);
     }
     if (!BinaryEncoder.isNullOrEmpty(subEventName)) {
       this.metricEvent.addString("subevent_name", subEventName);
     }
     if (success != null) {
       this.metricEvent.addString("success", success.toString());
     }
     if (successCount != null) {
       this.metricEvent.addLong("count", successCount);
     }
     if (durationSec != null) {
       // The value stored under duration_ms is the durationSec parameter as given; the Builder
       // passes its durationMs field here.
       this.metricEvent.addDouble("duration_ms", durationSec);
     }
     if (!BinaryEncoder.isNullOrEmpty(reasonCode)) {
       this.metricEvent.addString("reason_code", reasonCode);
     }
     if (!BinaryEncoder.isNullOrEmpty(url)) {
       this.metricEvent.addString("url", url);
     }
     if (!BinaryEncoder.isNullOrEmpty(null)) {
       this.metricEvent.addString("config_key", null);
     }
     if (!BinaryEncoder.isNullOrEmpty(null)) {
       this.metricEvent.addString("config_value", null);
     }
     // Counters are added only when the text is non-empty and the config allows reporting them;
     // the Builder turns null counter text into an empty string, which is skipped here.
     if ((!TextUtils.isEmpty(counterData)) && (this.config.shouldReportCounters())) {
       this.metricEvent.addString("counters", counterData);
     }
   }

   @Override
   public void emit() {
     AmazonMinerva minerva;
     // The null check and initialize call share the class lock, so two threads cannot both see
     // null and initialize at the same time.
     synchronized (R$string.class) {
       if (R$string.a == null) {
         MinervaInitializer.initialize();
       }
       minerva = R$string.a;
     }
     if (minerva != null) {
       AmazonMinerva recorder;
       synchronized (R$string.class) {
         if (R$string.a == null) {
           MinervaInitializer.initialize();
         }
         recorder = R$string.a;
       }
       recorder.record(this.metricEvent);
     }
   }

   public static final class Builder extends MinervaMetricEvent.MetricEventBuilder {
     @Override
     public MinervaMetricEvent build() {
       // Null counterText becomes an empty string; null metadata is replaced by the default config
       // in the constructor.
       return new MinervaMetricEvent2(this.eventName, this.subEventName,
               this.reasonCode, this.url, this.count, this.durationMs,
               this.success, this.clientIdentifier,
               this.counterText == null ? "" : this.counterText.toString(),
               this.metadata);
     }
   }
}
