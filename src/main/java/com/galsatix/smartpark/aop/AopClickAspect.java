/*
 * Throttles repeated taps on methods marked with AopOnclick. The around advice takes the first
 * View argument and reads the annotation's interval. It runs the original method only when
 * AopClickUtil says the tap is not a fast repeat.
 */
package com.galsatix.smartpark.aop;

import android.view.View;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class AopClickAspect {


    @Pointcut("execution(@com.galsatix.smartpark.aop.AopOnclick * *(..))")
    public void methodAnnotated() {
    }

    @Around("methodAnnotated()")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        View view = null;
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                view = (View) arg;
                break;
            }
        }
        // Returning without proceed() skips the annotated method body here; it does not run
        // unthrottled.
        if (view == null) {//找不到方法参数中的view 就不管
            return;
        }

        MethodSignature signature = (MethodSignature) joinPoint.getSignature();

        Method method = signature.getMethod();

        if (!method.isAnnotationPresent(AopOnclick.class)) {
            return;
        }
        long time = method.getAnnotation(AopOnclick.class).value();

        // With the default of 1000, a second tap on the same view 400 ms after the first is
        // swallowed. The value returned by proceed is discarded.
        if (!AopClickUtil.isFastDoubleClick(view, time)) {
            //执行原方法
            joinPoint.proceed();
        }

    }
}
