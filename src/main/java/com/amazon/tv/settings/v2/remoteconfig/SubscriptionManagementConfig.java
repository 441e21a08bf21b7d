/*
 * Holds the settings ingress list for subscription management; Lombok generates equality,
 * toString, an all-args constructor and a builder.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@AllArgsConstructor
@Builder
public class SubscriptionManagementConfig {

    @Getter(AccessLevel.PUBLIC)
    @Builder.Default
    @NonNull
    private List<String> ftvSettingsIngress = new ArrayList<>();

}
