/*
 * Tests the MhLock annotation against a live Redis through two context setups, one with the Spring
 * Data Redis lock backend and one with the Redisson backend over a client built here. Each test
 * starts a fresh context, calls the annotated Job bean methods, and checks the returned values,
 * how long failed calls wait and which keys remain in Redis. The tests expect keys of the form
 * prefix, colon, then name and key joined, such as mhLock:job1. Several tests delete such keys
 * before or after use so state does not leak between runs.
 */
package io.github.ye17186.myhelper.lock;

import io.github.ye17186.myhelper.lock.autoconfigure.MhLockAutoConfiguration;
import io.github.ye17186.myhelper.lock.autoconfigure.MhRedisLockAutoConfiguration;
import io.github.ye17186.myhelper.lock.autoconfigure.MhRedissonLockAutoConfiguration;
import io.github.ye17186.myhelper.lock.core.annotation.MhLock;
import io.github.ye17186.myhelper.lock.redis.RedisLockTemplate;
import io.github.ye17186.myhelper.lock.redisson.RedissonLockTemplate;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.LongFunction;

import org.junit.jupiter.api.Test;
import org.redisson.Redisson;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs against Redis on localhost:6379.
 */
class MhLockTest {

    /**
     * Job is registered as a bean so its calls go through the AOP setup that AopAutoConfiguration
     * enables.
     */
    final ApplicationContextRunner redis = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(AopAutoConfiguration.class, RedisAutoConfiguration.class,
                    MhLockAutoConfiguration.class, MhRedisLockAutoConfiguration.class))
            .withBean(Job.class);

    final ApplicationContextRunner redisson = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(AopAutoConfiguration.class,
                    MhLockAutoConfiguration.class, MhRedissonLockAutoConfiguration.class))
            .withBean(RedissonClient.class, () -> {
                Config config = new Config();
                config.useSingleServer().setAddress("redis://127.0.0.1:6379");
                return Redisson.create(config);
            }, definition -> definition.setDestroyMethodName("shutdown"))
            .withBean(Job.class);

    public static class Job {

        /**
         * The 300 ms acquireTimeout is the lower bound that redisLocksWaitsAndReleases checks on
         * the failed call's wait.
         */
        @MhLock(name = "job", key = "1", acquireTimeout = 300)
        public String run(long millis) {
            // Parking for millis keeps this call inside the locked method, and a value of 0
            // returns at once.
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(millis));
            return "done";
        }

        /**
         * With autoUnlock false the key stays in Redis after return, so its remaining TTL shows
         * whether the 5000 ms expire was applied.
         */
        @MhLock(name = "job", key = "2", expire = 5000, autoUnlock = false)
        public String keep() {
            return "kept";
        }

        /**
         * No expire or acquireTimeout is set here, so the properties test can see the configured
         * defaults take effect.
         */
        @MhLock(name = "job", key = "3", autoUnlock = false)
        public String keepDefaults() {
            return "kept";
        }
    }

    /**
     * Another thread holds the lock while a second call gets null; returns how long that call waited.
     */
    static long contend(LongFunction<String> call) throws Exception {
        // The holder parks for 1500 ms on its own thread while this thread first sleeps 500 ms, so
        // the second call runs while the holder is still inside the locked method.
        FutureTask<String> holder = new FutureTask<>(() -> call.apply(1500));
        new Thread(holder).start();
        Thread.sleep(500);
        long start = System.currentTimeMillis();
        assertNull(call.apply(0));
        long waited = System.currentTimeMillis() - start;
        // get waits for the holder to finish and rethrows any failure it hit.
        assertEquals("done", holder.get());
        // A fresh call succeeding right after the holder returns shows the lock was released at
        // once rather than left to expire.
        assertEquals("done", call.apply(0));
        return waited;
    }

    @Test
    void redisLocksWaitsAndReleases() {
        redis.run(ctx -> {
            // A wait of at least 300 ms shows the failed call waited for its acquireTimeout rather
            // than failing at once, and the job1 key must be gone afterwards.
            assertTrue(contend(ctx.getBean(Job.class)::run) >= 300);
            assertFalse(ctx.getBean(StringRedisTemplate.class).hasKey("mhLock:job1"));
        });
    }

    @Test
    void redisKeepsLockWithoutAutoUnlock() {
        redis.run(ctx -> {
            StringRedisTemplate template = ctx.getBean(StringRedisTemplate.class);
            // Clears any key left from an earlier run, which would otherwise stand in the way of
            // this call.
            template.delete("mhLock:job2");
            assertEquals("kept", ctx.getBean(Job.class).keep());
            long ttl = template.getExpire("mhLock:job2", TimeUnit.MILLISECONDS);
            // Deleting before asserting keeps a failed assertion from leaving the key behind.
            template.delete("mhLock:job2");
            assertTrue(ttl > 0 && ttl <= 5000);
        });
    }

    @Test
    void redissonLocksAndReleases() {
        // Only contend's own assertions are checked here, with no bound on the wait.
        redisson.run(ctx -> contend(ctx.getBean(Job.class)::run));
    }

    @Test
    void propertiesGiveDefaultsAndPrefix() {
        redis.withPropertyValues("spring.my-helper.lock.acquire-timeout=300", "spring.my-helper.lock.expire=4000",
                "spring.my-helper.lock.lock-key-prefix=p").run(ctx -> {
            Job job = ctx.getBean(Job.class);
            StringRedisTemplate template = ctx.getBean(StringRedisTemplate.class);
            template.delete("p:job3");
            assertEquals("kept", job.keepDefaults());
            long ttl = template.getExpire("p:job3", TimeUnit.MILLISECONDS);
            long start = System.currentTimeMillis();
            // The second call finds the kept p:job3 key and fails, and its wait must fall between
            // the 300 ms from the acquire-timeout property and 3000 ms.
            assertNull(job.keepDefaults());
            long waited = System.currentTimeMillis() - start;
            template.delete("p:job3");
            assertTrue(ttl > 0 && ttl <= 4000);
            assertTrue(waited >= 300 && waited < 3000);
        });
    }

    @Test
    void disabledRunsUnlocked() {
        redis.withPropertyValues("spring.my-helper.lock.enabled=false").run(ctx -> {
            StringRedisTemplate template = ctx.getBean(StringRedisTemplate.class);
            // A foreign value under job1 would stand in the way of a locked call, so run
            // succeeding shows that locking is skipped when disabled.
            template.opsForValue().set("mhLock:job1", "other", 5, TimeUnit.SECONDS);
            try {
                assertEquals("done", ctx.getBean(Job.class).run(0));
            } finally {
                template.delete("mhLock:job1");
            }
        });
    }

    @Test
    void redisReleaseChecksOwner() {
        redis.run(ctx -> {
            RedisLockTemplate template = ctx.getBean(RedisLockTemplate.class);
            // The returned token must be passed back to release, which fails for any other value.
            String mine = template.acquire("mhLock:owner", 0, 5000);
            assertFalse(template.release("mhLock:owner", "other"));
            assertTrue(template.release("mhLock:owner", mine));
        });
    }

    @Test
    void redissonReleaseChecksOwner() {
        redisson.run(ctx -> {
            RedissonLockTemplate template = ctx.getBean(RedissonLockTemplate.class);
            RLock mine = template.acquire("mhLock:owner", 0, 5000);
            // Releasing from another thread is expected to fail even with the same RLock, because
            // Redisson locks belong to the thread that took them.
            FutureTask<Boolean> other = new FutureTask<>(() -> template.release("mhLock:owner", mine));
            new Thread(other).start();
            assertFalse(other.get());
            assertTrue(template.release("mhLock:owner", mine));
        });
    }
}
