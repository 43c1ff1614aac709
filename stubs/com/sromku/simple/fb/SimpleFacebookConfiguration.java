// Stands in for Simple Facebook's SimpleFacebookConfiguration (com.sromku:simple-fb, not on Maven
// Central): the app id, namespace and permissions, made by its Builder.
package com.sromku.simple.fb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the app id, namespace and permissions set on its Builder; of these, the SimpleFacebook
 * stub reads only the permissions.
 */
public class SimpleFacebookConfiguration {

    final String appId;
    final String namespace;
    final List<Permission> permissions;

    private SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        namespace = builder.namespace;
        permissions = builder.permissions;
    }

    public static class Builder {

        private String appId;
        private String namespace;
        private List<Permission> permissions = new ArrayList<>();

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = new ArrayList<>(Arrays.asList(permissions));
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
