/*
 * An immutable holder for a prepared config JSON string, together with the DNS servers, bootstrap
 * sets, optional inbound tag and guard rule indices that go with it. Equality and hashing cover
 * all six fields.
 */
package app.xray;

import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/**
 * 准备配置的数据类，包含：
 * @param configJson 配置JSON字符串
 * @param systemDnsServers 系统DNS服务器列表
 * @param bootstrapHostnames 引导主机名集合（去重）
 * @param bootstrapAddresses 引导地址集合（去重）
 * @param managedInboundTag 托管入站标签
 * @param guardRuleIndices guard 规则索引列表
 */
public final class PreparedConfig {
    public final String configJson;
    public final List systemDnsServers;
    public final Set bootstrapHostnames;
    public final Set bootstrapAddresses;
    public final String managedInboundTag;
    public final List guardRuleIndices;

    /**
     * Only the two sets and guardRuleIndices are null-checked here. configJson and
     * systemDnsServers may be passed as null, but hashCode dereferences them, so they must be
     * non-null for the object to be hashed. managedInboundTag is handled as nullable in equals,
     * hashCode and toString.
     */
    public PreparedConfig(String configJson, List systemDnsServers, Set bootstrapHostnames, Set bootstrapAddresses, String managedInboundTag, List guardRuleIndices) {
        Intrinsics.checkNotNullParameter(bootstrapHostnames, "bootstrapHostnames");
        Intrinsics.checkNotNullParameter(bootstrapAddresses, "bootstrapAddresses");
        Intrinsics.checkNotNullParameter(guardRuleIndices, "guardRuleIndices");
        this.configJson = configJson;
        this.systemDnsServers = systemDnsServers;
        this.bootstrapHostnames = bootstrapHostnames;
        this.bootstrapAddresses = bootstrapAddresses;
        this.managedInboundTag = managedInboundTag;
        this.guardRuleIndices = guardRuleIndices;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PreparedConfig)) {
            return false;
        }
        PreparedConfig preparedConfig = (PreparedConfig) obj;
        // The set fields compare by membership, so bootstrap sets with the same elements in a
        // different insertion order are equal. The two lists must match element by element, in
        // order.
        if (Intrinsics.areEqual(this.configJson, preparedConfig.configJson) && Intrinsics.areEqual(this.systemDnsServers, preparedConfig.systemDnsServers) && Intrinsics.areEqual(this.bootstrapHostnames, preparedConfig.bootstrapHostnames) && Intrinsics.areEqual(this.bootstrapAddresses, preparedConfig.bootstrapAddresses) && Intrinsics.areEqual(this.managedInboundTag, preparedConfig.managedInboundTag) && Intrinsics.areEqual(this.guardRuleIndices, preparedConfig.guardRuleIndices)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The result is ((((c*31+d)*31+h)*31+a)*31+t)*31+g, taking the fields in declaration
        // order. A null tag contributes t = 0.
        int hashCode = this.configJson.hashCode() * 31;
        int hashCodeDns = (this.systemDnsServers.hashCode() + hashCode) * 31;
        int hashCodeHostnames = (this.bootstrapHostnames.hashCode() + hashCodeDns) * 31;
        int hashCodeAddresses = (this.bootstrapAddresses.hashCode() + hashCodeHostnames) * 31;
        String tag = this.managedInboundTag;
        int hashCodeTag = (hashCodeAddresses + (tag == null ? 0 : tag.hashCode())) * 31;
        return this.guardRuleIndices.hashCode() + hashCodeTag;
    }

    @Override
    public final String toString() {
        // The output starts with "Prepared(" rather than the class name, so a search for
        // "PreparedConfig(" in logs will not find it.
        return "Prepared(configJson=" + this.configJson + ", systemDnsServers=" + this.systemDnsServers + ", bootstrapHostnames=" + this.bootstrapHostnames + ", bootstrapAddresses=" + this.bootstrapAddresses + ", managedInboundTag=" + this.managedInboundTag + ", guardRuleIndices=" + this.guardRuleIndices + ")";
    }
}
