/*
 * Starts the example Spring Boot application with scheduling enabled, so ScheduledTask's
 * fixed-rate report runs beside the web endpoints.
 */
package io.github.tordavia.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 使用安全组件的示例应用
 */
@EnableScheduling
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
