/*
 * Pointcut advisor that applies the lock interceptor only to methods where
 * AnnotationUtils.findAnnotation finds MhLock, which also covers overridden and meta-annotated
 * methods; matching is static, decided per method rather than per call.
 */
package io.github.ye17186.myhelper.lock.core.aop;

import io.github.ye17186.myhelper.lock.core.annotation.MhLock;

import java.lang.reflect.Method;

import org.springframework.aop.support.StaticMethodMatcherPointcutAdvisor;
import org.springframework.core.annotation.AnnotationUtils;

public class LockAnnotationAdvisor extends StaticMethodMatcherPointcutAdvisor {

    public LockAnnotationAdvisor(LockInterceptor advice) {
        super(advice);
    }

    @Override
    public boolean matches(Method method, Class<?> targetClass) {
        MhLock anno = AnnotationUtils.findAnnotation(method, MhLock.class);
        return anno != null;
    }
}
