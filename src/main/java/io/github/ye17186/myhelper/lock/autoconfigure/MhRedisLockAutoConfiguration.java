/*
 * Registers a Redis-backed lock template built on the context's StringRedisTemplate whenever
 * Spring Data Redis is on the classpath, giving the interceptor wiring a LockTemplate to inject.
 */
package io.github.ye17186.myhelper.lock.autoconfigure;

import io.github.ye17186.myhelper.lock.redis.RedisLockTemplate;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

@AutoConfiguration
@ConditionalOnClass(RedisTemplate.class)
public class MhRedisLockAutoConfiguration {

    @Bean
    public RedisLockTemplate redisLockTemplate(StringRedisTemplate redisTemplate) {
        return new RedisLockTemplate(redisTemplate);
    }
}
