/*
 * Wires method-level locking into Spring: it binds the lock properties, builds the interceptor
 * from the injected lock template and those properties, and wraps it in an advisor so beans with
 * annotated methods get proxied. The class is skipped when spring.my-helper.lock.enabled is false;
 * an absent property counts as enabled.
 */
package io.github.ye17186.myhelper.lock.autoconfigure;

import io.github.ye17186.myhelper.lock.autoconfigure.properties.MhLockProperties;
import io.github.ye17186.myhelper.lock.core.aop.LockAnnotationAdvisor;
import io.github.ye17186.myhelper.lock.core.aop.LockInterceptor;
import io.github.ye17186.myhelper.lock.core.template.LockTemplate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * 自动配置
 *
 */
@AutoConfiguration
@EnableConfigurationProperties(MhLockProperties.class)
@ConditionalOnProperty(prefix = "spring.my-helper.lock", name = "enabled", matchIfMissing = true)
public class MhLockAutoConfiguration {

    /**
     * Filled by field injection; whichever LockTemplate bean the context holds decides the backing
     * lock store.
     */
    @Autowired
    public LockTemplate lockTemplate;

    @Bean
    public LockInterceptor lockInterceptor(MhLockProperties properties) {
        return new LockInterceptor(lockTemplate, properties);
    }

    @Bean
    public LockAnnotationAdvisor lockAnnotationAdvisor(LockInterceptor lockInterceptor) {
        return new LockAnnotationAdvisor(lockInterceptor);
    }
}
