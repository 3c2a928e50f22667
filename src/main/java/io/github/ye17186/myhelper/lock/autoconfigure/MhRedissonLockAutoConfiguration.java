/*
 * Registers a Redisson-backed lock template using the context's RedissonClient bean whenever the
 * Redisson library is on the classpath, so locking can go through Redisson's RLock.
 */
package io.github.ye17186.myhelper.lock.autoconfigure;

import io.github.ye17186.myhelper.lock.redisson.RedissonLockTemplate;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;

@AutoConfiguration
@ConditionalOnClass(Redisson.class)
public class MhRedissonLockAutoConfiguration {

    @Bean
    public RedissonLockTemplate redissonLockTemplate(RedissonClient redissonClient) {
        return new RedissonLockTemplate(redissonClient);
    }
}
