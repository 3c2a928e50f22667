/*
 * Runs an MhLock-annotated method only while holding a distributed lock. It builds the lock id
 * from the configured prefix plus the annotation's name and key, fills unset times from the
 * properties, acquires through the lock template with polling, then proceeds and releases in a
 * finally block. When no lock is obtained before the timeout, the method body is skipped and null
 * is returned.
 */
package io.github.ye17186.myhelper.lock.core.aop;

import io.github.ye17186.myhelper.lock.autoconfigure.properties.MhLockProperties;
import io.github.ye17186.myhelper.lock.core.annotation.MhLock;
import io.github.ye17186.myhelper.lock.core.template.LockTemplate;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.annotation.AnnotationUtils;

public class LockInterceptor implements MethodInterceptor {

    private final LockTemplate lockTemplate;

    private final MhLockProperties properties;

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        MhLock lock = AnnotationUtils.findAnnotation(invocation.getMethod(), MhLock.class);

        if(lock == null) {
            return invocation.proceed();
        }

        // Name and key are concatenated with no separator, so name "a" with key "bc" and name "ab"
        // with key "c" both give the same id.
        String lockKey = lock.name() + lock.key();
        String lockId = properties.getLockKeyPrefix() + ":" + lockKey;
        // -1 keeps the configured default.
        long expire = lock.expire() == -1L ? properties.getExpire() : lock.expire();
        long acquireTimeout = lock.acquireTimeout() == -1L ? properties.getAcquireTimeout() : lock.acquireTimeout();
        long start = System.currentTimeMillis();
        // The returned instance is the token release needs; null means this attempt failed.
        Object instance = lockTemplate.acquire(lockId, acquireTimeout, expire);
        // A template may try only once, so retry every retryInterval ms until acquireTimeout has passed.
        while (instance == null && System.currentTimeMillis() - start < acquireTimeout) {
            Thread.sleep(properties.getRetryInterval());
            instance = lockTemplate.acquire(lockId, acquireTimeout, expire);
        }
        boolean locked = instance != null;
        try {
            // 未获取到锁时直接返回null
            if (!locked) {
                return null;
            }

            return invocation.proceed();
        } finally {
            // Release only a lock this call actually took, and leave it to expire when autoUnlock
            // is false.
            if (locked && lock.autoUnlock()) {
                lockTemplate.release(lockId, instance);
            }
        }
    }

    public LockInterceptor(LockTemplate lockTemplate, MhLockProperties properties) {
        this.lockTemplate = lockTemplate;
        this.properties = properties;
    }
}
