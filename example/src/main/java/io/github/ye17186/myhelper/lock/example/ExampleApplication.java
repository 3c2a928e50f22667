/*
 * Starts a Spring Boot context that registers OrderService as a bean and a startup runner, which
 * races two calls to its locked pay method and prints both outcomes.
 */
package io.github.ye17186.myhelper.lock.example;

import io.github.ye17186.myhelper.lock.core.annotation.MhLock;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 示例：两个线程同时调用加锁方法，一个得到结果，另一个得到null
 *
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public OrderService orderService() {
        // The runner receives this container bean rather than a fresh instance, so its calls go
        // through whatever the container applies to OrderService.
        return new OrderService();
    }

    @Bean
    public CommandLineRunner runner(OrderService orderService) {
        return args -> {
            ExecutorService pool = Executors.newFixedThreadPool(2);
            // invokeAll runs both tasks on the two pool threads at once and blocks until both
            // finish, returning futures in submission order.
            List<Future<String>> results = pool.invokeAll(List.of(orderService::pay, orderService::pay));
            for (Future<String> result : results) {
                // If pay threw, get rethrows that failure wrapped in ExecutionException.
                System.out.println(result.get());
            }
            // Shutting down lets the non-daemon pool threads end so the JVM can exit.
            pool.shutdown();
        };
    }

    public static class OrderService {

        /**
         * 持锁1秒，另一个调用最多等待500ms，拿不到锁返回null
         */
        @MhLock(name = "order", key = "42", acquireTimeout = 500)
        public String pay() throws InterruptedException {
            // Sleeping 1000 ms, twice the 500 ms acquireTimeout, keeps the first caller inside the
            // method after the second caller's wait has run out.
            Thread.sleep(1000);
            return "order42 paid by " + Thread.currentThread().getName();
        }
    }
}
