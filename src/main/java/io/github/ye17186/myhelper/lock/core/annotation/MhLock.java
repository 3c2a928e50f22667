package io.github.ye17186.myhelper.lock.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 分布式锁注解
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface MhLock {

    /**
     * 锁名称
     * @return
     */
    String name() default "";

    /**
     * 锁的key，与名称拼接后作为锁标识
     *
     * @return
     */
    String key() default "";

    /**
     * 获取锁后的释放时间，防止释放失败导致的一直占用，单位ms
     * @return
     */
    long expire() default -1L;

    /**
     * 获取锁超时时间，单位ms
     * @return
     */
    long acquireTimeout() default -1L;

    /**
     * 自动释放
     * @return
     */
    boolean autoUnlock() default true;
}
