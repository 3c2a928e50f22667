/*
 * Holds the defaults the lock interceptor falls back on, bound from properties under
 * spring.my-helper.lock; all times are milliseconds.
 */
package io.github.ye17186.myhelper.lock.autoconfigure.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 分布式锁配置属性
 *
 */
@ConfigurationProperties(prefix = "spring.my-helper.lock")
public class MhLockProperties {

    private Boolean enabled = true;

    /**
     * Lease length, 30000 ms by default, used when an annotation leaves expire at -1.
     */
    private Long expire = 30 * 1000L;

    /**
     * Total time the interceptor keeps trying to acquire, 3000 ms by default, used when
     * acquireTimeout is -1.
     */
    private Long acquireTimeout = 3 * 1000L;

    /**
     * Pause between acquire attempts in the interceptor's retry loop.
     */
    private Long retryInterval = 100L;

    /**
     * Joined to every lock id with a colon, so name "order" and key "42" give mhLock:order42.
     */
    private String lockKeyPrefix = "mhLock";

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setExpire(Long expire) {
        this.expire = expire;
    }

    public void setAcquireTimeout(Long acquireTimeout) {
        this.acquireTimeout = acquireTimeout;
    }

    public void setRetryInterval(Long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setLockKeyPrefix(String lockKeyPrefix) {
        this.lockKeyPrefix = lockKeyPrefix;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Long getExpire() {
        return expire;
    }

    public Long getAcquireTimeout() {
        return acquireTimeout;
    }

    public Long getRetryInterval() {
        return retryInterval;
    }

    public String getLockKeyPrefix() {
        return lockKeyPrefix;
    }
}
