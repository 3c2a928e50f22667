/*
 * Implements the lock on Redisson's RLock. Acquire fetches the lock object for the id and lets
 * tryLock wait up to waitTimeout ms for a lease of expiredTimeout ms, returning the RLock itself
 * or null. Release unlocks only when the current thread holds the lock, and reports false
 * otherwise or when unlock throws.
 */
package io.github.ye17186.myhelper.lock.redisson;

import io.github.ye17186.myhelper.lock.core.template.LockTemplate;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

public class RedissonLockTemplate implements LockTemplate<RLock> {

    private final RedissonClient client;

    public RedissonLockTemplate(RedissonClient redissonClient) {
        this.client = redissonClient;
    }

    @Override
    public RLock acquire(String lockId, long waitTimeout, long expiredTimeout) {
        try {
            RLock lockInstance = client.getLock(lockId);
            boolean locked = lockInstance.tryLock(waitTimeout, expiredTimeout, TimeUnit.MILLISECONDS);
            return locked ? lockInstance : null;
        } catch (Exception e) {
            // Any failure, including interruption while waiting, returns null, the same as a
            // timed-out wait. An interruption keeps the thread's interrupt flag set.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    @Override
    public boolean release(String lockId, RLock lockInstance) {
        // RLock ownership is per thread, so release must run on the acquiring thread, as the
        // interceptor's finally block does.
        if (lockInstance.isHeldByCurrentThread()) {
            try {
                lockInstance.unlock();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
