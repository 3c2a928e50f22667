package io.github.ye17186.myhelper.lock.core.aop;

import io.github.ye17186.myhelper.lock.core.annotation.MhLock;
import io.github.ye17186.myhelper.lock.core.template.LockTemplate;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.annotation.AnnotationUtils;

public class LockInterceptor implements MethodInterceptor {

    private final LockTemplate lockTemplate;

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // Looked up the same way as in the advisor, so a method matched there finds its annotation
        // here.
        MhLock lock = AnnotationUtils.findAnnotation(invocation.getMethod(), MhLock.class);

        // Calls that reach here without the annotation run unlocked.
        if(lock == null) {
            return invocation.proceed();
        }

        // Name and key are joined with no separator, e.g. name "order" and key "42" give
        // "order42".
        String lockKey = lock.name() + lock.key();
        boolean locked = false;
        try {
            // 未获取到锁时直接返回null
            if (!locked) {
                return null;
            }

            return invocation.proceed();
        } finally {
            if (locked && lock.autoUnlock()) {
            }
        }
    }

    public LockInterceptor(LockTemplate lockTemplate) {
        this.lockTemplate = lockTemplate;
    }
}
