/*
 * Implements the lock as a single Redis string key. Acquire makes one attempt: it stores a fresh
 * random UUID under the lock id only if the key is absent, with a millisecond expiry, and returns
 * that UUID as the lock instance. Waiting is left to the caller's retry loop.
 */
package io.github.ye17186.myhelper.lock.redis;

import io.github.ye17186.myhelper.lock.core.template.LockTemplate;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;

public class RedisLockTemplate implements LockTemplate<String> {

    /**
     * The compare and delete run atomically in one script, so a holder whose lease lapsed cannot
     * delete a lock someone else has since taken; the result comes back as the text 'true' or
     * 'false'.
     */
    private static final RedisScript<String> SCRIPT_UNLOCK = new DefaultRedisScript<>(
            "if redis.call('get',KEYS[1]) == ARGV[1] then return tostring(redis.call('del', KEYS[1])==1) else return 'false' end",
            String.class
    );

    private final StringRedisTemplate redisTemplate;

    public RedisLockTemplate(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    @Override
    public String acquire(String lockId, long waitTimeout, long expiredTimeout) {
        // 锁的值即返回的实例，释放时据此校验持有者
        String lockValue = UUID.randomUUID().toString();
        Boolean locked = redisTemplate.opsForValue().setIfAbsent(lockId, lockValue, expiredTimeout, TimeUnit.MILLISECONDS);
        // setIfAbsent returns a Boolean that may be null, so only an explicit TRUE counts as
        // acquired.
        return Boolean.TRUE.equals(locked) ? lockValue : null;
    }

    @Override
    public boolean release(String lockId, String lockInstance) {
        String result = redisTemplate.execute(SCRIPT_UNLOCK, Collections.singletonList(lockId), lockInstance);
        return Boolean.parseBoolean(result);
    }
}
