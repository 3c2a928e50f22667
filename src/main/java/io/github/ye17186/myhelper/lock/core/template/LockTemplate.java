package io.github.ye17186.myhelper.lock.core.template;

import org.springframework.lang.Nullable;

/**
 * 分布式锁接口
 *
 * T : 锁类型
 *
 */
public interface LockTemplate<T> {

    /**
     * 获取锁
     * @param lockId
     * @param waitTimeout
     * @param expiredTimeout
     * @return 锁的实例
     */
    @Nullable
    T acquire(String lockId, long waitTimeout, long expiredTimeout);

    /**
     * 释放锁
     * @param lockId
     * @param lockInstance
     * @return
     */
    boolean release(String lockId, T lockInstance);
}
